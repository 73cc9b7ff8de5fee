package com.belredex.qiandao.faceserver;

import android.content.Context;
import android.util.Log;

import com.belredex.utils.SettingTools;

/**
 * Local face engine of the PC face mode (ArcSoft ArcFace, activated in MyApp.activeFaceDevice).
 * The engine works only on an activated device; the stand-in for the native SDK never activates
 * and has no feature extraction, so no feature is produced here.
 */
public class FaceServer {
    private static final String TAG = "FaceServer";
    private static final FaceServer INSTANCE = new FaceServer();
    private boolean initialized;

    public static FaceServer getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init(Context context) {
        initialized = SettingTools.getFaceActive();
        if (!initialized) {
            Log.e(TAG, "face engine not activated");
        }
        return initialized;
    }

    public synchronized void unInit() {
        initialized = false;
    }

    /**
     * Feature of the largest face in an NV21 frame, or null when the engine is not available.
     */
    public synchronized String extractFaceFeature(Context context, byte[] nv21, int width, int height, String name) {
        if (!initialized || nv21 == null || nv21.length < width * height * 3 / 2) {
            return null;
        }
        Log.e(TAG, "face feature extraction needs the native engine");
        return null;
    }
}
