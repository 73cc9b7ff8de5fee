/*
 * Runs a camera preview, looks for a face in its frames on a worker thread, and signs in the
 * person that a remote check recognises. Surface callbacks open, size and release the camera.
 * While no detection is running, each preview frame starts a FaceDetectThread, which downsizes,
 * rotates and scans the frame, tracks the face across frames and, after a cooldown, schedules
 * checkImageData2 with the scaled bitmap. A remote candidate with confidence of at least 80 is
 * looked up in the local database by GetEventUserTask, signed in and shown. The panel state moves
 * through handler messages 1 to 5, which also set PreviewStatus and the success and failure times
 * that the worker thread reads.
 */
package com.belredex.qiandao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.belredex.api.BaseConfig;
import com.belredex.entry.CandidatesBean;
import com.belredex.entry.EventUser;
import com.belredex.entry.FaceResult;
import com.belredex.entry.Spot;
import com.belredex.entry.UserListResult;
import com.belredex.qiandao.camera.FaceOverlayView;
import com.belredex.qiandao.utils.CustomUtil;
import com.belredex.txsign.TXCheckAPI;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.CameraErrorCallback;
import com.belredex.utils.ImageUtils2;
import com.belredex.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 人脸识别
 */
@Deprecated
public class FaceCaptureActivityV2 extends BaseActivity implements
        SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * The generated binder fills these fields during ButterKnife.bind in onCreate and nulls them
     * in onDestroy, so code that runs late must check them for null.
     */
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_identify_before)
    TextView tvIdentifyBefore;
    @Bind(R.id.linear_identifing)
    LinearLayout linearIdentifing;
    /**
     * name and compang receive the RealName and Company of the matched user in
     * GetEventUserTask.onPostExecute.
     */
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.compang)
    TextView compang;
    @Bind(R.id.linear_identify_succeed)
    LinearLayout linearIdentifySucceed;
    @Bind(R.id.linear_identify_fail)
    LinearLayout linearIdentifyFail;
    @Bind(R.id.tv_fail_content)
    TextView tvFailContent;
    @Bind(R.id.cameraSurface)
    SurfaceView mSurfaceView;
    @Bind(R.id.verityv2_bg)
    ImageView verityv2bg;
    /**
     * Clicking qiehuan switches between the front and back camera, as wired in initData.
     */
    @Bind(R.id.qiehuan)
    ImageView qiehuan;
    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.bgFrame)
    ImageView mBgFrame;

    private TranslateAnimation translateAnimation;

    private static final String TAG = FaceCaptureActivityV2.class.getSimpleName();
    /**
     * Sizes both face arrays and every FaceDetector, so each per-face loop in the worker runs
     * exactly once.
     */
    private static final int MAX_FACE = 1;
    private final CameraErrorCallback mErrorCallback = new CameraErrorCallback();
    private FaceOverlayView mFaceView;
    /**
     * cameraId is restored in onCreate and saved in onSaveInstanceState. openCamera writes a
     * facing constant into it, while surfaceCreated and the worker pass it to Camera.open and
     * getCameraInfo as an index.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * The width that frames are scaled to before detection. setOptimalPreviewSize picks it from
     * the preview width, and the scaled height keeps the preview's aspect ratio.
     */
    private int prevSettingWidth;
    private int prevSettingHeight;
    /**
     * faces holds the current frame's results handed to the overlay. faces_previous keeps each
     * face's last midpoint, eye distance and time, so the next frame can reuse its id.
     */
    private FaceResult[] faces;
    private FaceResult[] faces_previous;
    private Camera mCamera;
    private int numberOfCameras;
    private int previewWidth;
    private int previewHeight;
    private FaceDetector fdet;
    /**
     * Set in onPreviewFrame and cleared only by the runnable the worker posts at its end, by its
     * catch block, or by startPreview. While it is true, incoming frames are dropped.
     */
    private boolean isThreadWorking = false;
    private FaceDetectThread detectThread = null;
    /**
     * The next face id to hand out. It advances only when a detected face matches no recent
     * previous face.
     */
    private int Id = 0;
    private String BUNDLE_CAMERA_ID = "camera";
    private int mDisplayRotation;
    private int mDisplayOrientation;
    ProgressDialog mProgressDialog;
    int width, height;
    SurfaceHolder holder;
    /**
     * Mirrors the last state set by the handler (1 idle, 2 identifying, 3 success, 4 failure). The
     * worker reads it to choose which cooldown applies.
     */
    int PreviewStatus = 1;
    /**
     * False while a remote check is scheduled. The delayed runnable sets it back to true after it
     * enqueues the request, so at most one check is waiting at a time.
     */
    boolean isCheckIdent = true;
    private HashMap<Integer, Integer> facesCount = new HashMap<Integer, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        // Queues the initial idle state. The message is handled after onCreate returns, by which
        // point the views are bound.
        handler.sendEmptyMessage(1);

        tvIdentifyBefore.setText(MyApp.getInstance().CurrentEventTitle);
        // On a non-Wi-Fi connection a dialog is shown that offers the card-scan screen instead.
        boolean isWifiNetwork = AppNetworkInfo.isWifi(FaceCaptureActivityV2.this);
        if (!isWifiNetwork) {
            dialogMsg();
        }

        if (savedInstanceState != null) {
            cameraId = savedInstanceState.getInt(BUNDLE_CAMERA_ID, 0);
        }
        // Loads the user list with group -1 and a null key behind a progress HUD. Its
        // onPostExecute only dismisses the HUD.
        new ReadAllUserList(0, true).execute(String.valueOf(-1), null);
        // initData must run before the surface callbacks, because they use mFaceView and the face
        // arrays it creates.
        initData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Callbacks are registered here, after initData has created mFaceView, which
        // surfaceCreated and setOptimalPreviewSize call into.
        this.holder = mSurfaceView.getHolder();
        this.holder.addCallback(this);
        // FaceDetectThread decodes the preview bytes as NV21, matching this format.
        this.holder.setFormat(ImageFormat.NV21);
    }

    /**
     * Builds a non-cancelable dialog from a custom layout. The view with id dialog_ok only
     * dismisses it. The view with id dialog_cancel opens CaptureActivity with showCardScan set and
     * finishes this activity.
     */
    private void dialogMsg() {
        LayoutInflater inflater = LayoutInflater.from(FaceCaptureActivityV2.this);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.apply_show_phone_dialog_msg, null);
        TextView tv_cancle = (TextView) linearLayout.findViewById(R.id.dialog_ok);
        TextView tv_ok = (TextView) linearLayout.findViewById(R.id.dialog_cancel);
        final Dialog dialog = new AlertDialog.Builder(FaceCaptureActivityV2.this).create();
        dialog.setCancelable(false);
        dialog.show();
        // The content is replaced after show(), because an AlertDialog installs its own layout
        // when it is first shown and would overwrite a view set earlier.
        dialog.getWindow().setContentView(linearLayout);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(FaceCaptureActivityV2.this, CaptureActivity.class);
                intent.putExtra("showCardScan", true);
                startActivity(intent);
                finish();
            }
        });
    }

    long spotid;
    private void initData() {
        // spotid is 0 when the intent has no extra. It is used for the sign-in and for the spot
        // lookup in ReadAllUserList.
        spotid = getIntent().getLongExtra("spotid",0);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        qiehuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching camera closes the current one, opens the other in changeCamera, and
                // reconfigures it in initCamera using the surface size stored by the last
                // surfaceChanged. Any exception is only printed.
                try {
                    closeCamera();
                    changeCamera();
                    initCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        translateAnimation = new TranslateAnimation(0, getResources().getDimension(R.dimen.verityv2_anim_with) + getResources().getDimension(R.dimen.verityv2_anim_with2), 0, 0);
        translateAnimation.setDuration(1500);
        mProgressDialog = new ProgressDialog(FaceCaptureActivityV2.this);
        mProgressDialog.setCancelable(false);
        // setup the mFaceView
        Bitmap dotBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.face_dialog_img);
        // The overlay is added on top of the whole content and draws the detected faces. It
        // receives the preview size, orientation and mirroring as the camera is configured.
        mFaceView = new FaceOverlayView(FaceCaptureActivityV2.this, dotBitmap);
        addContentView(mFaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // Both arrays are filled with objects up front, so the worker can call clear, setFace and
        // getMidPoint on them without null checks.
        faces = new FaceResult[MAX_FACE];
        faces_previous = new FaceResult[MAX_FACE];
        for (int i = 0; i < MAX_FACE; i++) {
            faces[i] = new FaceResult();
            faces_previous[i] = new FaceResult();
        }
    }

    /**
     * Callbacks are detached before release so that no frame or error reaches a released camera.
     * mCamera must be non-null on entry and is null afterwards.
     */
    private void closeCamera() {
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.setPreviewCallbackWithBuffer(null);
        mCamera.setErrorCallback(null);
        mCamera.release();
        mCamera = null;
    }

    /**
     * Repeats the setup in surfaceChanged for a newly opened camera, and also attaches the preview
     * display, which surfaceCreated does for the first camera. Failures are only logged, leaving
     * the preview stopped.
     */
    private void initCamera() {
       try {
        configureCamera(width, height);
        setDisplayOrientation();
        setErrorCallback();

        float ratio = (float) previewHeight / (float) previewWidth;
        fdet = new FaceDetector(prevSettingWidth, (int)(prevSettingWidth * ratio), MAX_FACE);

        mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        startPreview();
    } catch (Exception e) {
        Log.e(TAG, "Could not start the camera.", e);
    }
}

    /**
     * A cameraId of 0 opens the front camera and 1 opens the back camera. openCamera stores the
     * requested facing in cameraId even when it fails, so on null the previous id is tried again.
     * For example, with cameraId 1 and no back camera, openCamera(0) returns null and
     * openCamera(1) restores cameraId to 1. Mirroring is then set from the resulting cameraId.
     */
    private void changeCamera() throws IOException {
        int previousId = cameraId;
        if (cameraId == 0) {
            mCamera = openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else if (cameraId == 1) {
            mCamera = openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        if (mCamera == null) {
            mCamera = openCamera(previousId);
        }
        mFaceView.setFront(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Scans every camera and keeps the last index seen for each facing. It returns null when no
     * camera has the requested facing; cameraId is set to type either way.
     */
    private Camera openCamera(int type) {
        int frontIndex = -1;
        int backIndex = -1;
        int cameraCount = Camera.getNumberOfCameras();
        CameraInfo info = new CameraInfo();
        for (int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
            Camera.getCameraInfo(cameraIndex, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                frontIndex = cameraIndex;
            } else if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                backIndex = cameraIndex;
            }
        }

        cameraId = type;
        if (type == CameraInfo.CAMERA_FACING_FRONT && frontIndex != -1) {
            return Camera.open(frontIndex);
        } else if (type == CameraInfo.CAMERA_FACING_BACK && backIndex != -1) {
            return Camera.open(backIndex);
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_CAMERA_ID, cameraId);
    }

    /**
     * Resume and pause only start and stop the preview. The camera stays open until
     * surfaceDestroyed releases it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPreview(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPreview(false);
    }

    private void isPreview(boolean isShow) {
        if (isShow) {
            startPreview();
        } else {
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        }
    }

    /**
     * Unbinding nulls the views. Clearing the handler drops queued state messages and a pending
     * delayed checkImageData2 runnable, and cancelAllCall cancels requests already in flight.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        handler.removeCallbacksAndMessages(null);
        TXCheckAPI.cancelAllCall();
    }

    /**
     * Clearing isThreadWorking lets the next frame start detection even if a previous worker never
     * posted its reset. Resetting counter makes the next frame record a new start time for the fps
     * figure.
     */
    private void startPreview() {
        if (mCamera != null) {
            isThreadWorking = false;
            mCamera.startPreview();
            mCamera.setPreviewCallback(this);
            counter = 0;
        }
    }

    /**
     * Sends the bitmap as base64 together with the current event id. A code of 0 with a qualifying
     * candidate continues in GetEventUserTask. Any other code, no candidate or a JSON error sends
     * message 4, and a transport failure sends 5. A null response or body sends nothing, so the
     * identifying panel stays up.
     */
    private void checkImageData2(Bitmap face) {
        String imgData = CustomUtil.bitmapToBase64(face);
        TXCheckAPI
                .checkingImage(imgData, MyApp.getInstance().CurrentEventId)
                .enqueue(new retrofit2.Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call,
                                           Response<Object> response) {

                        if (response != null && response.body() != null){
                            try {
                                // The body arrives as a plain Object, so Gson writes it back to
                                // JSON text for org.json to read fields from.
                                JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("message");
                                if (code == 0){
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    List<CandidatesBean> canddataList = new Gson().fromJson(data.optString("candidates"), new TypeToken<List<CandidatesBean>>(){}.getType());
                                    if (canddataList == null || canddataList.size() == 0){
                                        handler.sendEmptyMessage(4);
                                        return;
                                    }
                                    CandidatesBean orderList = null;
                                    // Keeps the last candidate at or above 80, not the highest
                                    // one. For confidences [92, 85, 60] the candidate with 85 is
                                    // chosen.
                                    for (CandidatesBean candidatesBean: canddataList){
                                        if (candidatesBean.confidence >= 80){
                                            orderList = candidatesBean;
                                        }
                                    }
                                    if (orderList == null){
                                        handler.sendEmptyMessage(4);
                                        return;
                                    }
                                    // 查询名字和公司
                                    new GetEventUserTask(MyApp.getInstance().CurrentEventId, orderList).execute();
                                }else {
                                    handler.sendEmptyMessage(4);
                                }
                            } catch (JSONException e) {
                                handler.sendEmptyMessage(4);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        handler.sendEmptyMessage(5);
                    }

                });
    }

    /**
     * Resolves a matched candidate to a local event user off the main thread, signs that user in,
     * and reports success or failure to the handler.
     */
    private class GetEventUserTask extends
            AsyncTask<Void, Void, EventUser> {
        long eventId;
        CandidatesBean candidatesBean;

        public GetEventUserTask(long eventId, CandidatesBean candidatesBean2) {
            this.eventId = eventId;
            this.candidatesBean = candidatesBean2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected EventUser doInBackground(Void... samplingParam) {
            // The person_id returned by the remote check is used as the sign-in code for the local
            // lookup. No candidate or no local user yields null, which onPostExecute turns into a
            // failure.
            if (candidatesBean == null)
                return null;
            EventUser user = MyApp.getInstance().Api.db.getEventUserBySignCode(
                    eventId, candidatesBean.person_id);
            if (user == null)
                return null;
            // 保存到服务器上
            if (user != null
                    && MyApp.getInstance().Api.db.is5sSigin(user,
                    spotid)) {
                MyApp.getInstance().Api.SignInByCodeHandler(eventId,
                        spotid,
                        MyApp.getInstance().CurrentSpotCounting,
                        user.SignInCode);
            }
            return user;
        }

        @Override
        protected void onPostExecute(final EventUser result) {
            // The views are null once the activity has been destroyed and unbound. In that case
            // the result is ignored.
            if (name == null || compang == null) {
                return;
            }
            if (result == null) {
                handler.sendEmptyMessage(4);
                return;
            }
            name.setText(result.RealName);
            compang.setText(result.Company);
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * State 1 is idle, 2 identifying, 3 success and 4 failure. Exactly one of the four panels is
     * visible for these values, and any other value hides all of them. The frame image is hidden
     * only in state 1. The background is blue for 1 and 2, green for 3 and red for 4.
     */
    private void identificationStatus(int status) {
        // Returns silently after unbind, because a late network or task callback can still send
        // messages here.
        if (mBgFrame == null || verityv2bg == null || tvIdentifyBefore == null || linearIdentifing == null || linearIdentifySucceed == null || linearIdentifyFail == null){
            return;
        }

        if (status == 1) {
            verityv2bg.setBackgroundResource(R.drawable.face_dialog_background_blue_img);
            mBgFrame.setVisibility(View.GONE);
        } else {
            mBgFrame.setVisibility(View.VISIBLE);
        }
        if (status == 2)
            verityv2bg.setBackgroundResource(R.drawable.face_dialog_background_blue_img);
        if (status == 3)
            verityv2bg.setBackgroundResource(R.drawable.face_dialog_background_green_img);
        if (status == 4)
            verityv2bg.setBackgroundResource(R.drawable.face_dialog_background_red_img);
        tvIdentifyBefore.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        linearIdentifing.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        linearIdentifySucceed.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        linearIdentifyFail.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * start and end bound the fps measurement. failTime and successTime are written on the main
     * thread and read by the worker for cooldowns.
     */
    long start, end, failTime, successTime;
    double fps;

    /**
     * Runs on the thread that opened the camera, here the main thread. A frame that arrives while
     * a detection is in progress is dropped, and the next accepted frame first joins any worker
     * that is still finishing.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!isThreadWorking) {
            if (counter == 0) start = System.currentTimeMillis();
            isThreadWorking = true;
            waitForFdetThreadComplete();
            detectThread = new FaceDetectThread(handler, this);
            detectThread.setData(data);
            detectThread.start();
        }
    }

    /**
     * Joins a previous worker that is still alive, since it may already have posted its reset but
     * not yet returned. A worker that has already ended is left in place and is simply replaced by
     * the caller.
     */
    private void waitForFdetThreadComplete() {
        if (detectThread == null) {
            return;
        }

        if (detectThread.isAlive()) {
            try {
                detectThread.join();
                detectThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the main thread, so messages and the runnables the worker posts all run there.
     * Case 1 shows idle, 2 identifying, 3 success (recording successTime) and 4 recognition
     * failure (recording failTime).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PreviewStatus = 1;
                    identificationStatus(1);
                    break;
                case 2:
                    PreviewStatus = 2;
                    identificationStatus(2);
                    break;
                case 3:
                    successTime = System.currentTimeMillis();
                    PreviewStatus = 3;
                    identificationStatus(3);
                    break;
                case 4:
                    failTime = System.currentTimeMillis();
                    PreviewStatus = 4;
                    tvFailContent.setText("识别失败");
                    identificationStatus(4);
                    break;
                // A network error sets the failure text and the fail time and shows the fail
                // panel. The 1500 ms failure cooldown applies.
                case 5:
                    failTime = System.currentTimeMillis();
                    PreviewStatus = 4;
                    if (tvFailContent == null) {
                        break;
                    }
                    tvFailContent.setText("网络错误");
                    identificationStatus(4);
                    break;
            }
        }
    };


    /**
     * Counts frames finished since the last start time. It is reset in startPreview and wrapped
     * before it can overflow.
     */
    int counter = 0;

    boolean isOverAnima = true;

    /**
     * One thread per accepted frame. It reads shared preview sizes and orientation, writes the
     * face arrays and Id, and hands UI work back through the main-thread handler.
     */
    private class FaceDetectThread extends Thread {
        private Handler handler;
        private Context ctx;
        private byte[] data = null;
        private Bitmap faceCroped;

        public FaceDetectThread(Handler handler, Context ctx) {
            this.ctx = ctx;
            this.handler = handler;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        /**
         * The frame is converted from NV21 to JPEG and decoded as RGB_565, which FaceDetector
         * requires. It is then scaled down, rotated upright and scanned for one face. Detector
         * coordinates are mapped back to preview pixels before tracking and the check cooldown are
         * applied.
         */
        public void run() {
            try {
                float bmp_w_h_rate = (float) previewHeight / (float) previewWidth;
                int newW = prevSettingWidth;
                int newH = (int)(prevSettingWidth * bmp_w_h_rate);
                // This bitmap only supplies the width and height for the YUV conversion. It is
                // replaced by the decoded JPEG below.
                Bitmap bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
                YuvImage image = new YuvImage(data, ImageFormat.NV21, bitmap.getWidth(), bitmap.getHeight(), null);
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (!image.compressToJpeg(rect, 100, stream)) {
                    Log.e("CreateBitmap", "compressToJpeg failed");
                }
                BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
                bitmap_options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream( new ByteArrayInputStream(stream.toByteArray()), null, bitmap_options);

                // For a 1280x720 preview with prevSettingWidth 240 the scaled size is 240x135,
                // giving scaleX = 1280/240 ≈ 5.33 and scaleY = 720/135 ≈ 5.33, the factors that
                // map detector points back to preview pixels.
                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, newW, newH, false);

                float scaleX = (float) previewWidth / (float) prevSettingWidth;
                float scaleY = (float) previewHeight / (float) newH;

                Camera.CameraInfo cameraInfo = new CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);

                int displayOrientation = mDisplayOrientation;
                // For the front camera at rotation 0 or 180, 180 is added. For example 270 becomes
                // 450 and then 90. A sum of exactly 360 is kept and matches no case below, so the
                // bitmap is not rotated.
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT && mDisplayRotation % 180 == 0) {
                    displayOrientation += 180;
                    if (displayOrientation > 360) {
                        displayOrientation -= 360;
                    }
                }

                // A 90 or 270 turn swaps the bitmap's axes, so the scale factors swap which
                // preview side they refer to. For example, 240x135 rotated by 90 becomes 135x240,
                // giving scaleX = 720/135 and scaleY = 1280/240. A 180 turn keeps the sizes.
                switch (displayOrientation){
                    case 90:
                        bmp = ImageUtils2.rotate(bmp, 90);
                        scaleX = (float) previewHeight / (float) bmp.getWidth();
                        scaleY = (float) previewWidth / (float) bmp.getHeight();
                        break;
                    case 180:
                        bmp = ImageUtils2.rotate(bmp, 180);
                        break;
                    case 270:
                        bmp = ImageUtils2.rotate(bmp, 270);
                        scaleX = (float) previewHeight / (float) newH;
                        scaleY = (float) previewWidth / (float) prevSettingWidth;
                        break;
                }
                // The detector is rebuilt for each frame because findFaces needs a bitmap with
                // exactly the width and height given to the constructor, and these change with
                // rotation.
                fdet = new FaceDetector(bmp.getWidth(), bmp.getHeight(), MAX_FACE);
                FaceDetector.Face[] fullResults = new FaceDetector.Face[MAX_FACE];
                fdet.findFaces(bmp, fullResults);

                boolean isNoFace = true;
                for (int i = 0; i < MAX_FACE; i++) {
                    if (fullResults[i] != null) {
                        isNoFace = false;
                    }
                }

                // 无人脸
                if (isNoFace) {
                    // Any frame with no face sends state 1, which also replaces a success or
                    // failure panel that is showing.
                    handler.sendEmptyMessage(1);
                }

                for (int i = 0; i < MAX_FACE; i++) {
                    if (fullResults[i] == null) {
                        faces[i].clear();
                    } else {
                        PointF mid = new PointF();
                        fullResults[i].getMidPoint(mid);
                        mid.x *= scaleX;
                        mid.y *= scaleY;

                        // Eye distance is scaled by scaleX only, so the box below assumes roughly
                        // equal x and y scales.
                        float eyesDis = fullResults[i].eyesDistance() * scaleX;
                        float confidence = fullResults[i].confidence();
                        float pose = fullResults[i].pose(FaceDetector.Face.EULER_Y);
                        int idFace = Id;

                        // The box spans 1.2 eye distances to each side, 0.55 above and 1.85 below
                        // the midpoint, so it is 2.4 by 2.4 eye distances. With eyesDis 50 that is
                        // 120x120 = 14400, which passes the area test. Faces with eye distance
                        // under about 42 preview pixels fail it and are neither tracked nor
                        // checked.
                        float left = mid.x - 1.2f * eyesDis;
                        float top = mid.y - 0.55f * eyesDis;
                        float right = mid.x + 1.2f * eyesDis;
                        float bottom = mid.y + 1.85f * eyesDis;
                        Rect faceRect = new Rect((int)left,(int)top,(int)right,(int)bottom);
                        if(faceRect.height() * faceRect.width() > 10000)
                        {
                            // The face keeps a previous id when its midpoint falls inside that
                            // face's slightly larger box and that face was seen less than 1000 ms
                            // ago.
                            for (int k = 0; k < MAX_FACE; k++) {
                                float pre_eyesDis = faces_previous[k].eyesDistance();
                                PointF pre_mid = new PointF();
                                faces_previous[k].getMidPoint(pre_mid);

                                RectF prevFaceRect = new RectF(
                                        pre_mid.x - 1.5f * pre_eyesDis,//left
                                        pre_mid.y - 1.15f * pre_eyesDis,//top
                                        pre_mid.x + 1.5f * pre_eyesDis,//right
                                        pre_mid.y + 1.85f * pre_eyesDis);//bottom
                                if (prevFaceRect.contains(mid.x, mid.y)
                                        && (System.currentTimeMillis() - faces_previous[k].getTime()) < 1000) {
                                    idFace = faces_previous[k].getId();
                                    break;
                                }
                            }

                            // A new id is used up only when no previous face matched.
                            if (idFace == Id) {
                                Id++;
                            }
                            faces[i].setFace(idFace, mid, eyesDis, confidence, pose, System.currentTimeMillis());
                            faces_previous[i].set(faces[i].getId(), faces[i].getMidEye(), faces[i].eyesDistance(),
                                    faces[i].getConfidence(), faces[i].getPose(), faces[i].getTime());
                            Log.e("123456","----------------->" + bmp.getByteCount());

                            // After a success the next check waits more than 3000 ms, and after a
                            // failure more than 1500 ms. In states 1 and 2 there is no wait, so
                            // isCheckIdent is the only guard against overlapping checks.
                            long time = System.currentTimeMillis();
                            boolean f = true;
                            if (PreviewStatus == 3) {
                                f = ((time - successTime) > 3000);
                            }else if (PreviewStatus == 4){
                                f = ((time - failTime) > 1500);
                            }
                            if (f && isCheckIdent) {
                                isCheckIdent = false;
                                // The identifying panel is shown at once. The bitmap captured now
                                // is sent 1500 ms later on the main thread.
                                handler.sendEmptyMessage(2);
                                final Bitmap finalBmp = bmp;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkImageData2(finalBmp);
                                        isCheckIdent = true;
                                    }
                                }, 1500);
                            }
                        }
                    }
                }
                // Results reach the overlay on the main thread. fps is the number of frames since
                // start divided by elapsed seconds, for example 30 frames in 2.0 s gives 15.
                handler.post(new Runnable() {
                    public void run() {
                        mFaceView.setFaces(faces);
                        end = System.currentTimeMillis();
                        counter++;
                        double time = (end - start) / 1000.0;
                        if (time != 0){
                            fps = counter / time;
                        }
                        mFaceView.setFPS(fps);
                        if (counter == (Integer.MAX_VALUE - 1000)) {
                            counter = 0;
                        }
                        // Clearing the flag here, after the overlay update, is what lets
                        // onPreviewFrame accept the next frame.
                        isThreadWorking = false;
                    }
                });

            } catch (Exception e) {
                // Clears the flag so that one failing frame does not stop detection on later
                // frames.
                isThreadWorking = false;
                e.printStackTrace();
            }
        }


    }

    /**
     * When cameraId is 0 the loop moves it to a back-facing camera's index; any other value is
     * used as an index as it stands. Mirroring is enabled only when the opened camera faces front.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        numberOfCameras = Camera.getNumberOfCameras();
        CameraInfo cameraInfo = new CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK && cameraId == 0) {
                cameraId = i;
            }
        }
        mCamera = Camera.open(cameraId);

        Camera.getCameraInfo(cameraId, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            mFaceView.setFront(true);
        try {
            // The display is attached here. surfaceChanged then configures the camera and starts
            // the preview.
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        } catch (Exception e) {
            Log.e(TAG, "Could not preview the image.", e);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size is stored so that initCamera can reconfigure a camera after a switch without a
        // new surfaceChanged.
        this.width = width;
        this.height = height;
        if (holder.getSurface() == null) {
            return;
        }

        try {
            // The preview is stopped before the parameters change. On the first call no preview is
            // running yet, so a failure here is ignored.
            mCamera.stopPreview();
        } catch (Exception e) {

        }

        configureCamera(width, height);
        setDisplayOrientation();
        setErrorCallback();

        float ratio = (float) previewHeight / (float) previewWidth;
        fdet = new FaceDetector(prevSettingWidth, (int)(prevSettingWidth * ratio), MAX_FACE);

        startPreview();
    }

    /**
     * Releases the camera whenever the surface goes away. It is reopened in surfaceCreated when
     * the surface returns.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.setPreviewCallbackWithBuffer(null);
        mCamera.setErrorCallback(null);
        mCamera.release();
        mCamera = null;
    }

    private void setErrorCallback() {
        mCamera.setErrorCallback(mErrorCallback);
    }

    /**
     * The rotation and the camera-relative orientation are computed by Util. They are applied to
     * the preview and the overlay and read by the worker to rotate frames.
     */
    private void setDisplayOrientation() {
        mDisplayRotation = Util.getDisplayRotation(FaceCaptureActivityV2.this);
        mDisplayOrientation = Util.getDisplayOrientation(mDisplayRotation, cameraId);
        mCamera.setDisplayOrientation(mDisplayOrientation);

        if (mFaceView != null) {
            mFaceView.setDisplayOrientation(mDisplayOrientation);
        }
    }

    /**
     * Reads the camera's current parameters, changes the preview size and focus mode, and writes
     * them back in one call.
     */
    private void configureCamera(int width, int height) {
        Camera.Parameters parameters = mCamera.getParameters();
        // Set the PreviewSize and AutoFocus:
        setOptimalPreviewSize(parameters, width, height);
        setAutoFocus(parameters);
        // And set the parameters:
        mCamera.setParameters(parameters);
    }

    /**
     * Continuous-picture focus is chosen only when the camera lists it. Otherwise the focus mode
     * is left unchanged.
     */
    private void setAutoFocus(Camera.Parameters cameraParameters) {
        if (cameraParameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraParameters
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

    }

    private void setOptimalPreviewSize(Camera.Parameters cameraParameters,
                                       int width, int height) {
        // The target ratio comes from the surface size. Util chooses the supported preview size
        // that is used for it.
        float targetRatio = (float) width / height;
        List<Camera.Size> previewSizes = cameraParameters
                .getSupportedPreviewSizes();
        Camera.Size previewSize = Util.getOptimalPreviewSize(FaceCaptureActivityV2.this,
                previewSizes, targetRatio);

        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
        Log.e(TAG, "previewWidth" + previewWidth);
        Log.e(TAG, "previewHeight" + previewHeight);

        // The detection size comes from a quarter of the preview width using integer division. For
        // example, 1920 gives 480 and so 360x270, 1440 gives 360 and so 320x240, 1280 gives 320
        // and so 240x160, and 640 gives 160 and so 160x120.
        if (previewWidth / 4 > 360) {
            prevSettingWidth = 360;
            prevSettingHeight = 270;
        } else if (previewWidth / 4 > 320) {
            prevSettingWidth = 320;
            prevSettingHeight = 240;
        } else if (previewWidth / 4 > 240) {
            prevSettingWidth = 240;
            prevSettingHeight = 160;
        } else {
            prevSettingWidth = 160;
            prevSettingHeight = 120;
        }

        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        // The overlay needs the preview size to place faces, because the worker reports them in
        // preview pixels.
        mFaceView.setPreviewWidth(previewWidth);
        mFaceView.setPreviewHeight(previewHeight);
    }

    public int getLayoutId() {
        return R.layout.activity_verifyv2;
    }

    @Override
    public void onInventory(String id) {

    }

    /**
     * Loads the event's user list off the main thread, showing a cancellable progress HUD while it
     * runs.
     */
    protected class ReadAllUserList extends AsyncTask<String, Void, UserListResult>
            implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;
        List<JSONObject> userList;
        int showViewType = 0;
        boolean loadAll;

        public ReadAllUserList(int showViewTyp, boolean loadAll) {
            this.showViewType = showViewTyp;
            this.loadAll = loadAll;
        }

        @Override
        protected void onPreExecute() {
            // A HUD is shown only while the activity is not finishing and no HUD from this task is
            // already showing.
            if (isFinishing() == false && (mProgressHUD == null || mProgressHUD.isShowing() == false))
                mProgressHUD = ProgressHUD.show(FaceCaptureActivityV2.this,
                        getResources().getString(R.string.loading), true, false, this);
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
            if (isFinishing() == false && mProgressHUD != null)
                mProgressHUD.dismiss();
        }

        @Override
        protected UserListResult doInBackground(String... groupAndKey) {
            try {

                int group = Integer.parseInt(groupAndKey[0]);
                String key = groupAndKey[1];
                Spot spotOne = MyApp.getInstance().Api.GetOneSpot(spotid);
                UserListResult list = MyApp.getInstance().Api.SearchUserList(
                        MyApp.getInstance().CurrentEventId, group, key, 1, 30,
                        loadAll, spotOne, "", false);
                return list;
            } catch (Exception ex) {
                Log.v(BaseConfig.LogKey, "读取用户列表失败：" + ex.toString());
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(UserListResult list) {
            if (isFinishing() == false && mProgressHUD != null)
                mProgressHUD.dismiss();
        }
    }

}
