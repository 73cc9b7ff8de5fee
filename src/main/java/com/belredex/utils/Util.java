package com.belredex.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.util.List;

/**
 * Camera preview helpers.
 */
public class Util {

    /** Rotation of the activity's display in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The value for Camera.setDisplayOrientation so the preview shows upright. */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Among sizes with the target aspect ratio, the one whose height is closest to the screen's
     * short side; if no size has that ratio, the closest height of any. Null for no sizes.
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
        if (sizes == null) {
            return null;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int targetHeight = Math.min(dm.widthPixels, dm.heightPixels);
        Camera.Size best = closest(sizes, targetHeight, targetRatio, 0.05);
        return best != null ? best : closest(sizes, targetHeight, targetRatio, Double.MAX_VALUE);
    }

    private static Camera.Size closest(List<Camera.Size> sizes, int targetHeight, double ratio, double tolerance) {
        Camera.Size best = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - ratio) > tolerance) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                best = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        return best;
    }
}
