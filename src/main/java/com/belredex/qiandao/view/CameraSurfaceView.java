/*
 * Owns a Camera preview drawn into this SurfaceView and turns preview frames into bitmaps for face
 * capture. The camera opens only once the surface exists and the host has called onResume, so
 * openCamera is tried from surfaceCreated, onResume and SwitchCameraMode, and closeCamera runs on
 * pause or surface loss. Each frame goes raw to the callback; while capturing and while
 * getReplayTime() is true, frames are also converted, rotated by the orientation computed at open,
 * and delivered in threes through onResullt.
 */
package com.belredex.qiandao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;

/**
 * Camera preview. After startCapture it collects bursts of three preview frames and hands them to
 * the callback as upright bitmaps, as long as the callback's getReplayTime() is true.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraSurfaceView";
    /**
     * Number of frames per delivery to onResullt.
     */
    private static final int BURST = 3;

    public interface FaceCallback {
        void onPreviewFrame(byte[] data);

        void onResullt(Bitmap[] bitmaps);

        /**
         * Checked on every frame; false pauses collection without resetting the partial burst.
         */
        boolean getReplayTime();
    }

    private Camera mCamera;
    private int mCameraId;
    private int mOrientation;
    /**
     * openCamera proceeds only when this and resumed are both true, as the surface and host
     * lifecycles change separately.
     */
    private boolean hasSurface;
    private boolean resumed;
    private boolean capturing;
    private FaceCallback mFaceCallback;
    /**
     * Reused buffer; a copy of the array is handed out so later frames don't overwrite a delivered
     * burst.
     */
    private final Bitmap[] mBurst = new Bitmap[BURST];
    private int mBurstCount;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    public void setFaceCallback(FaceCallback callback) {
        mFaceCallback = callback;
    }

    /**
     * Reopens the preview on the camera last set with setCameraId.
     */
    public void SwitchCameraMode() {
        // Closing first is needed because openCamera returns early while a camera is still held.
        closeCamera();
        openCamera();
    }

    public void onResume() {
        resumed = true;
        openCamera();
    }

    public void onPause() {
        resumed = false;
        closeCamera();
    }

    /**
     * Restarts the burst count; nothing in this class sets capturing back to false, so bursts
     * continue after each delivery.
     */
    public void startCapture() {
        capturing = true;
        mBurstCount = 0;
    }

    private void openCamera() {
        if (mCamera != null || !hasSurface || !resumed) {
            return;
        }
        try {
            int count = Camera.getNumberOfCameras();
            if (count <= 0) {
                return;
            }
            // Clamps the stored id into range; e.g. id 2 with two cameras opens camera 1, and a
            // negative id opens camera 0.
            int id = Math.min(Math.max(mCameraId, 0), count - 1);
            mCamera = Camera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // Front cameras mirror, so display rotation adds to the sensor angle and for back
            // cameras subtracts; e.g. front sensor 270 with display 90 gives 0, back sensor 90
            // with display 0 gives 90.
            mOrientation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
            // A front preview needs the mirrored angle, e.g. 90 becomes 270, while mOrientation
            // stays the angle used to rotate captured frames.
            mCamera.setDisplayOrientation(front ? (360 - mOrientation) % 360 : mOrientation);
            mCamera.setPreviewDisplay(getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            // Releases a partly opened camera so a later openCamera can try again.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera == null) {
            return;
        }
        try {
            // The callback is cleared before stopping so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {
            Log.e(TAG, "close camera failed", e);
        }
        // Cleared even when release threw, so the next open isn't blocked.
        mCamera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mFaceCallback == null) {
            return;
        }
        // Raw frame bytes go to the callback whether or not a capture is running.
        mFaceCallback.onPreviewFrame(data);
        if (!capturing || !mFaceCallback.getReplayTime()) {
            return;
        }
        // A frame that fails conversion is dropped without counting toward the burst.
        Bitmap bitmap = toBitmap(data, camera);
        if (bitmap == null) {
            return;
        }
        mBurst[mBurstCount++] = bitmap;
        // The third bitmap triggers delivery and the counter restarts at 0.
        if (mBurstCount == BURST) {
            mBurstCount = 0;
            mFaceCallback.onResullt(mBurst.clone());
        }
    }

    private Bitmap toBitmap(byte[] nv21, Camera camera) {
        try {
            // The NV21 frame is compressed to JPEG at quality 90 and decoded, since Bitmap can't
            // be built from YUV data directly.
            Camera.Size size = camera.getParameters().getPreviewSize();
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, size.width, size.height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
            byte[] jpeg = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // With orientation 0 the decoded frame is already upright.
            if (bitmap == null || mOrientation == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(mOrientation);
            // Rotating by 90, for instance, turns a 640×480 frame into 480×640.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            Log.e(TAG, "frame conversion failed", e);
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opening waits for whichever comes last of this and onResume.
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is gone, so the camera is released; it reopens on the next surfaceCreated if
        // still resumed.
        hasSurface = false;
        closeCamera();
    }
}
