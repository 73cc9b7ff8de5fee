/*
 * Logs camera errors reported by the framework with their code, adding a second line when the
 * media server has died; it takes no recovery action.
 */
package com.belredex.utils;

import android.hardware.Camera;
import android.util.Log;

public class CameraErrorCallback implements Camera.ErrorCallback {
    private static final String TAG = "CameraErrorCallback";

    @Override
    public void onError(int error, Camera camera) {
        Log.e(TAG, "Got camera error callback. error=" + error);
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
            Log.e(TAG, "Media server died.");
        }
    }
}
