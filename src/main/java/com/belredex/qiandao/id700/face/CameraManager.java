/*
 * Process-wide singleton around the legacy android.hardware.Camera API. A typical caller computes
 * the orientation from the activity, opens the camera, attaches a surface and a buffered frame
 * callback, starts the preview and releases on exit. switchCamera closes the camera and reopens it
 * with another facing. mCamera is the shared state that the camera-using methods check first, so
 * their calls do nothing while no camera is open.
 */
package com.belredex.qiandao.id700.face;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * Owns the one camera of the face screens: open/release, preview size and orientation, the
 * preview callback buffer and focus. Failures are logged, never thrown.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    private static final int MAX_PREVIEW_WIDTH = 1280;
    /** The frame size the face screens decode their NV21 preview frames at. */
    private static final int FACE_WIDTH = 1280;
    private static final int FACE_HEIGHT = 720;
    private static final CameraManager INSTANCE = new CameraManager();

    private Camera mCamera;
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * -1 until the first openCamera; after that, the index of the opened camera.
     */
    private int mCameraId = -1;
    private int mDisplayRotation;
    private int mPreviewOrientation;
    private Size mPreviewSize = new Size(640, 480);

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getCameraID() {
        // Before any open, the facing constant is returned in place of an index.
        return mCameraId >= 0 ? mCameraId : mCameraFacing;
    }

    public int getPreviewOrientation() {
        return mPreviewOrientation;
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * Remembers the display rotation, from which the preview orientation of each camera follows.
     */
    public void calculateCameraPreviewOrientation(Activity activity) {
        // Maps Surface rotation constants to degrees; an unknown value counts as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                mDisplayRotation = 90;
                break;
            case Surface.ROTATION_180:
                mDisplayRotation = 180;
                break;
            case Surface.ROTATION_270:
                mDisplayRotation = 270;
                break;
            default:
                mDisplayRotation = 0;
        }
        // Only mPreviewOrientation changes here; an open camera gets the new value at its next
        // openCamera.
        updateOrientation();
    }

    private void updateOrientation() {
        int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The id is clamped to the last camera so getCameraInfo gets a valid index.
        Camera.getCameraInfo(Math.min(getCameraID(), count - 1), info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so the sum is negated: sensor 270 at rotation
            // 0 gives (360 - 270) % 360 = 90.
            mPreviewOrientation = (360 - (info.orientation + mDisplayRotation) % 360) % 360;
        } else {
            // Back camera: sensor 90 at rotation 90 gives (90 - 90 + 360) % 360 = 0.
            mPreviewOrientation = (info.orientation - mDisplayRotation + 360) % 360;
        }
    }

    /**
     * Opens the camera facing mCameraFacing (or the first one) and picks its preview size.
     */
    public void openCamera() {
        if (mCamera != null) {
            // Already open: nothing changes, so switching needs releaseCamera first, as
            // switchCamera does.
            return;
        }
        try {
            int count = Camera.getNumberOfCameras();
            if (count <= 0) {
                Log.e(TAG, "no camera");
                return;
            }
            // Camera 0 is used when no camera has the wanted facing.
            mCameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == mCameraFacing) {
                    mCameraId = i;
                    break;
                }
            }
            mCamera = Camera.open(mCameraId);
            // Recomputed now that the real camera id is known.
            updateOrientation();
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size s : sizes) {
                    // An exact 1280x720 wins at once; otherwise the largest area with a width of
                    // at most 1280 is kept. From 1920x1080, 1280x960 and 1280x720 the result is
                    // 1280x720, and without 1280x720 it is 1280x960.
                    if (s.width == FACE_WIDTH && s.height == FACE_HEIGHT) {
                        best = s;
                        break;
                    }
                    if (s.width <= MAX_PREVIEW_WIDTH && (best == null || s.width * s.height > best.width * best.height)) {
                        best = s;
                    }
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
                mPreviewSize = new Size(best.width, best.height);
            } else if (parameters.getPreviewSize() != null) {
                // With no usable size in the list, the camera's current preview size is reported
                // instead.
                mPreviewSize = new Size(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
            }
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(mPreviewOrientation);
        } catch (Exception e) {
            Log.e(TAG, "openCamera failed", e);
            // Releasing after a failure clears mCamera so a later openCamera can try again.
            releaseCamera();
        }
    }

    public void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {
            Log.e(TAG, "releaseCamera failed", e);
        }
        // Cleared even when release throws, so a later openCamera is not blocked.
        mCamera = null;
    }

    /**
     * Closes the current camera and opens the one with the given facing.
     */
    public void switchCamera(int cameraFacing) {
        mCameraFacing = cameraFacing;
        releaseCamera();
        openCamera();
    }

    public void setPreviewSurface(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.e(TAG, "setPreviewDisplay failed", e);
        }
    }

    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback, byte[] buffer) {
        if (mCamera == null) {
            return;
        }
        // Each call queues one more buffer; with buffered callbacks a frame is delivered only
        // while a queued buffer is free, so the callback must queue the buffer again after each
        // frame.
        if (buffer != null) {
            mCamera.addCallbackBuffer(buffer);
        }
        mCamera.setPreviewCallbackWithBuffer(callback);
    }

    public void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "startPreview failed", e);
        }
    }

    /**
     * Starts the preview with continuous focus where the camera has it, else one auto-focus run.
     */
    public void startPreviewAutoFocus(Context context) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> modes = parameters.getSupportedFocusModes();
            boolean continuous = modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            // Parameters are set before the preview starts; the one-shot autoFocus runs after it
            // because focusing needs a running preview.
            if (continuous) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.startPreview();
            if (!continuous && modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mCamera.autoFocus(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "startPreviewAutoFocus failed", e);
        }
    }
}
