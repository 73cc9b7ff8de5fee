/*
 * Runs an unattended face sign-in screen: camera preview frames are checked for a face on the
 * device, the face is cropped and sent to a remote face-search API, and the matched person is
 * signed in to the current event. onPreviewFrame starts a FaceDetectTask unless one is running,
 * and its background step onLineFaceDetect decodes the NV21 frame, finds a face with
 * android.media.FaceDetector, crops it and calls checkingImageAndSignTask, which runs an optional
 * liveness check, the face search and the sign-in request. Every outcome is reported by posting a
 * message code to handler, which switches the status panels through identificationStatus on the UI
 * thread. The task's onPostExecute hands the preview buffer back to the camera after a short pause
 * or after the configured post-result delay. Texts, thresholds and delays come from
 * mobileFaceScreenSeting, which GetScreenSetingTask loads in the background.
 */
package com.belredex.qiandao;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.belredex.entry.EventUser;
import com.belredex.entry.FaceResult;
import com.belredex.entry.MobileFaceScreenSeting;
import com.belredex.entry.Spot;
import com.belredex.entry.UserListResult;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.facev3.QRCodeView;
import com.belredex.qiandao.id700.face.CameraManager;
import android.util.Size;
import com.belredex.qiandao.model.Candidate;
import com.belredex.qiandao.model.FaceResponse;
import com.belredex.qiandao.model.TcApiResponse;
import com.belredex.txsign.TXCheckAPI;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.BitmapUtils;
import com.belredex.utils.CameraErrorCallback;
import com.belredex.utils.ImageUtils2;
import com.belredex.utils.SettingTools;
import com.belredex.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

public class FaceCaptureOnLineActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Barcode input is ignored on this screen.
     */
    @Override
    public void onInventory(String barcode) {

    }

    /**
     * Carries one preview frame. The background step runs the whole detect, search and sign-in
     * chain for that frame, and the UI-thread step chooses how long to wait before the preview
     * buffer goes back to the camera.
     */
    public class FaceDetectTask extends AsyncTask<Void, Void, Void> {
        private byte[] data;
        Camera camera;

        public FaceDetectTask(byte[] data, Camera camera) {
            this.data = data;
            this.camera = camera;
        }

        @Override
        protected Void doInBackground(Void... params) {
            onLineFaceDetect(data);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SettingTools.putLastTime();
            // isInit is false here only when this frame's face reached checkingImageAndSignTask. A
            // frame with no usable face therefore waits 500 ms. A frame that reached the server
            // waits SignInSuccessDelayedSeconds, so a setting of 2.5 becomes 2500 ms.
            if (isInit)
                handler.postDelayed(() -> addCallbackBuffer(camera), 500);
            else {
                handler.postDelayed(() -> addCallbackBuffer(camera), (long) (mobileFaceScreenSeting.SignInSuccessDelayedSeconds * 1000));
            }
            // Resetting the flag makes the next frame use the 500 ms pause unless it also reaches
            // the server.
            isInit = true;
        }
    }

    private final CameraErrorCallback mErrorCallback = new CameraErrorCallback();

    /**
     * Last task started by onPreviewFrame; its status decides whether a new frame is dropped or
     * replaces a pending one.
     */
    FaceDetectTask mFaceDetectTask;
    @Bind(R.id.iv_success_smeil)
    ImageView ivSuccessSmeil;
    @Bind(R.id.tv_success_content)
    TextView tvSuccessContent;
    @Bind(R.id.tv_success_content1)
    TextView tvSuccessContent1;
    @Bind(R.id.tv_success_content2)
    TextView tvSuccessContent2;

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_identify_before)
    TextView tvIdentifyBefore;
    @Bind(R.id.linear_identifing)
    LinearLayout linearIdentifing;
    @Bind(R.id.linear_identify_succeed)
    LinearLayout linearIdentifySucceed;
    @Bind(R.id.linear_identify_fail)
    LinearLayout linearIdentifyFail;
    @Bind(R.id.iv1)
    ImageView iv1;
    @Bind(R.id.iv_anim)
    ImageView ivAnim;
    @Bind(R.id.tv_fail_content)
    TextView tvFailContent;
    @Bind(R.id.tv_facing)
    TextView tvFacing;
    @Bind(R.id.verityv2_bg)
    ImageView verityv2bg;
    @Bind(R.id.tv_success_title)
    TextView tvSuccessTitle;
    @Bind(R.id.qiehuan)
    ImageView qiehuan;
    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.bgFrame)
    ImageView mBgFrame;// 调试用的

    @Bind(R.id.linear_identify_normal)
    View beforNormalPannel;

    @Bind(R.id.tv_normal_content)
    TextView tvNormalContent;

    @Bind(R.id.codeview)
    QRCodeView codeview;

    @Bind(R.id.cameraSurface)
    SurfaceView mSurfaceView;//预览

    /**
     * Set in onPostCreate; the camera switch button reuses it to reattach the preview after
     * changing cameras.
     */
    SurfaceHolder holder;


    private int numberOfCameras;
    private int cameraId = 0;
    private boolean facePc;//人证比对

    private TranslateAnimation translateAnimation;

    private static final int MAX_FACE = 1;//一次检测多少人脸

    private FaceDetector fdet;//人脸识别检测器

    private int Id = 0;//识别到一个人脸这里id就一直自增

    private boolean isThreadWorking = false;//是否线程工作

    private FaceResult faces[];//检测到的人脸列表

    /**
     * Slot j holds the face from the previous detection, so a face that stays near the same place
     * keeps its Id.
     */
    private FaceResult[] faces_previous;//前一个判断的人脸列表

    private byte[] mPreviewBuffer;//缓存回调的buffer

    private int previewWidth;//预览宽度

    private int previewHeight;//预览高度

    private int prevSettingWidth;//为了节省计算时间 把待检测的图片缩小，这里设计的宽度

    private int prevSettingHeight;//待检测的图片高度

    private String BUNDLE_CAMERA_ID = "camera";

    private static final String TAG = "FaceCaptureOnLineActivity";
    private static final int MSG_WAIT = 1;
    private static final int MSG_SCANING = 2;
    private static final int MSG_LIVEING = 3;
    private static final int MSG_SUCCESS = 301;
    private static final int MSG_REPEAT = 302;
    private static final int MSG_NOT_MATCH = 401;
    private static final int MSG_ADMIN = 402;
    private static final int MSG_NETWORK_ERR = 403;
    private static final int MSG_NOT_ALLOW = 404;
    private static final int MSG_NOT_DATA = 405;
    private static final int MSG_RFID_NOT_MATCH = 406;
    private static final int MSG_LIVE_ERR = 500;

    /**
     * Written by handler's result cases: FACE_SUCCESS after a sign-in and FACE_ERROR after any
     * failure message.
     */
    int PreviewStatus = FACE_BEFOR;
    private static final int FACE_BEFOR = 1;
    private static final int FACE_ING = 2;
    private static final int FACE_SUCCESS = 3;
    private static final int FACE_ERROR = 4;

    /**
     * Read from the intent extra "spotid"; it is 0 when the extra is absent.
     */
    long spotid;

    /**
     * Set back to true by every result message in handler.
     */
    boolean isCheckIdent = true;//是否能检测识别
    /**
     * Counts MSG_NOT_MATCH messages. The count is not cleared by a successful sign-in; handler
     * resets it only after it reaches IdentifyMaxErrorCount + 1.
     */
    int faceFailCount = 0;

    /**
     * Starts as an empty settings object so handler can read it before GetScreenSetingTask
     * finishes. The task may leave it null between a failed fetch and onPostExecute, which is why
     * several readers check for null.
     */
    MobileFaceScreenSeting mobileFaceScreenSeting = new MobileFaceScreenSeting();

    Spot currentSpot;//当前传过来的签到点数据
    private HashMap<Integer, Integer> facesCount = new HashMap<>();

    /**
     * Parsed from currentSpot in initData; up to its first three entries fill the success texts
     * when custom fields are enabled.
     */
    List<String> SignInFieldList = null;

    /**
     * Created on the main thread during field initialisation without a Looper argument, so it runs
     * on the main looper. Background code therefore reports results only by message code, and all
     * panel changes happen here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message hides the in-progress panel first; only MSG_SCANING and MSG_LIVEING
            // show it again.
            if (linearIdentifing != null)
                linearIdentifing.setVisibility(View.GONE);
            switch (msg.what) {
                // Message 6 only clears isThreadWorking and leaves the panels as they are.
                case 6:
                    isThreadWorking = false;
                    break;
                // Posted for frames with no detected face. It shows the configured "must have
                // face" text when there is one, then returns to the idle panel.
                case MSG_WAIT:
                    if (mobileFaceScreenSeting != null && !TextUtils.isEmpty(mobileFaceScreenSeting.MustHaveFaceTitle)) {
                        if (tvIdentifyBefore != null)
                            tvIdentifyBefore.setText(mobileFaceScreenSeting.MustHaveFaceTitle);
                        if (beforNormalPannel != null)
                            beforNormalPannel.setVisibility(View.VISIBLE);

                        if (tvNormalContent != null)
                            tvNormalContent.setText(mobileFaceScreenSeting.MustHaveFaceTitle);
                    }

                    identificationStatus(FACE_BEFOR);
                    break;
                case MSG_SCANING:
                    // The scanning text and panel are shown only when FaceIdentifyTitle is
                    // configured, but the status always switches to FACE_ING.
                    if (mobileFaceScreenSeting != null && !TextUtils.isEmpty(mobileFaceScreenSeting.FaceIdentifyTitle)) {
                        if (tvFacing != null) {
                            if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.IsEnableFaceStaticLivingBodyDetection) {
                                if (linearIdentifing != null)
                                    linearIdentifing.setVisibility(View.VISIBLE);
                            } else {
                                if (linearIdentifing != null)
                                    linearIdentifing.setVisibility(View.VISIBLE);
                            }
                            tvFacing.setText(mobileFaceScreenSeting.FaceIdentifyTitle);
                        }
                    }
                    identificationStatus(FACE_ING);
                    break;
                // Posted just before the liveness request, so the liveness prompt shows while that
                // call is in flight.
                case MSG_LIVEING:
                    if (tvFacing != null) {
                        if (!TextUtils.isEmpty(mobileFaceScreenSeting.FaceStaticLivingBodyDetectionPrompt)) {
                            tvFacing.setVisibility(View.VISIBLE);
                            tvFacing.setText(mobileFaceScreenSeting.FaceStaticLivingBodyDetectionPrompt);
                        }
                    }
                    identificationStatus(FACE_ING);
                    if (linearIdentifing != null)
                        linearIdentifing.setVisibility(View.VISIBLE);

                    break;
                case MSG_SUCCESS:
                    isCheckIdent = true;
                    successTime = System.currentTimeMillis();
                    PreviewStatus = FACE_SUCCESS;
                    if (ivSuccessSmeil != null && tvSuccessContent != null) {
                        tvSuccessContent.setTextColor(ContextCompat.getColor(FaceCaptureOnLineActivity.this, R.color.white));
                    }
                    // The success title is recoloured and replaced only when SignInSuccessTitle is
                    // configured; MSG_REPEAT below does the same with SignInRepeatTitle and its
                    // own colour.
                    if (!TextUtils.isEmpty(mobileFaceScreenSeting.SignInSuccessTitle) && tvSuccessTitle != null) {
                        tvSuccessTitle.setTextColor(Color.parseColor("#00FFFC"));
                        tvSuccessTitle.setText(mobileFaceScreenSeting.SignInSuccessTitle);
                    }
                    identificationStatus(FACE_SUCCESS);
                    break;
                case MSG_REPEAT:
                    isCheckIdent = true;
                    successTime = System.currentTimeMillis();
                    PreviewStatus = FACE_SUCCESS;
                    if (ivSuccessSmeil != null && tvSuccessContent != null) {
                        tvSuccessContent.setTextColor(ContextCompat.getColor(FaceCaptureOnLineActivity.this, R.color.white));
                    }
                    if (!TextUtils.isEmpty(mobileFaceScreenSeting.SignInRepeatTitle) && tvSuccessTitle != null) {
                        tvSuccessTitle.setTextColor(Color.parseColor("#FFFA6930"));
                        tvSuccessTitle.setText(mobileFaceScreenSeting.SignInRepeatTitle);
                    }
                    identificationStatus(FACE_SUCCESS);

                    break;
                case MSG_NOT_MATCH://未匹配到
                    isCheckIdent = true;
                    isThreadWorking = false;
                    failTime = System.currentTimeMillis();
                    PreviewStatus = FACE_ERROR;
                    faceFailCount++;
                    if (tvFailContent != null) {
                        // With IdentifyMaxErrorCount 3, mismatches 1 to 3 show
                        // SignInNotFindJoinTitle. The 4th shows IdentifyMaxErrorTitle and sets the
                        // count back to 0, so the 5th shows the not-found title again.
                        if (faceFailCount == (mobileFaceScreenSeting.IdentifyMaxErrorCount + 1)) {
                            if (!TextUtils.isEmpty(mobileFaceScreenSeting.IdentifyMaxErrorTitle)) {
                                tvFailContent.setText(mobileFaceScreenSeting.IdentifyMaxErrorTitle);
                            }
                            faceFailCount = 0;
                        } else {
                            if (!TextUtils.isEmpty(mobileFaceScreenSeting.SignInNotFindJoinTitle)) {
                                tvFailContent.setText(mobileFaceScreenSeting.SignInNotFindJoinTitle);
                            }
                        }
                    }
                    identificationStatus(FACE_ERROR);

                    break;
                // Shows the max-error title directly without touching faceFailCount.
                case MSG_ADMIN:
                    isCheckIdent = true;
                    isThreadWorking = false;
                    failTime = System.currentTimeMillis();
                    PreviewStatus = FACE_ERROR;
                    if (tvFailContent != null)
                        tvFailContent.setText(mobileFaceScreenSeting.IdentifyMaxErrorTitle);
                    identificationStatus(FACE_ERROR);
                    break;
                // Posted when the liveness or face-search call fails with an IOException, which
                // requestCallTencetV2 reports as "code:-100".
                case MSG_NETWORK_ERR:
                    isThreadWorking = false;
                    isCheckIdent = true;
                    failTime = System.currentTimeMillis();
                    PreviewStatus = FACE_ERROR;
                    if (tvFailContent != null)
                        tvFailContent.setText(R.string.network_fail);
                    identificationStatus(FACE_ERROR);

                    break;
                // Posted when the sign-in response carries a null first user, or when the scan
                // flag for the current network mode is false.
                case MSG_NOT_ALLOW:
                    isThreadWorking = false;
                    isCheckIdent = true;
                    failTime = System.currentTimeMillis();
                    PreviewStatus = FACE_ERROR;
                    if (tvFailContent != null)
                        tvFailContent.setText(mobileFaceScreenSeting.SignInNotAllowTitle);
                    identificationStatus(FACE_ERROR);

                    break;

                // Posted when the sign-in call returns no result object at all.
                case MSG_NOT_DATA:
                    isThreadWorking = false;
                    isCheckIdent = true;
                    failTime = System.currentTimeMillis();
                    PreviewStatus = FACE_ERROR;
                    if (tvFailContent != null)
                        tvFailContent.setText(R.string.tips_getdataerror);
                    identificationStatus(FACE_ERROR);

                    break;

                // Posted for the "code:-200" result: a liveness score below the threshold or a
                // non-IO exception during the liveness call.
                case MSG_LIVE_ERR:
                    isThreadWorking = false;
                    isCheckIdent = true;
                    failTime = System.currentTimeMillis();
                    PreviewStatus = FACE_ERROR;
                    if (tvFailContent != null) {
                        tvFailContent.setText(mobileFaceScreenSeting.FaceStaticLivingBodyFailPrompt);
                    }
                    identificationStatus(FACE_ERROR);
                    break;
            }
        }
    };
    /**
     * True while no scan-line sweep is running, so identificationStatus does not restart an
     * animation that is still playing.
     */
    boolean isOverAnima = true;
    long successTime;
    long failTime;
    /**
     * Minimum area of the estimated face box in preview pixels. The box is 2.4 eye-distances on
     * each side, so the eye distance must be above about 41.7 pixels to pass.
     */
    private static final int FACE_MIN_SIZE = 10000;
    /**
     * Default similarity threshold, used when the settings give FaceSimilarityRate as 0.
     */
    private static final int FACE_MIN_SCORE = 80;

    /**
     * Frame size assumed when the NV21 preview data is wrapped in a YuvImage;
     * setOptimalPreviewSize also copies it into previewWidth and previewHeight.
     */
    private int _width = 1280;
    private int _height = 720;

    int count = 0;


    /**
     * Order matters here. requestWindowFeature must come before setContentView, and
     * ButterKnife.bind must run before any bound view is touched. The settings load starts before
     * initData, and its result may still be missing when the first frames arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutId());

        ButterKnife.bind(this);
        // Queued rather than handled inline, so the idle panel is applied after onCreate returns.
        handler.sendEmptyMessage(MSG_WAIT);
        tvIdentifyBefore.setText(MyApp.getInstance().CurrentEventTitle);


        facePc = getIntent().getBooleanExtra("face_pc", false);
        // The shared CameraManager works out the preview orientation for this activity before the
        // surface exists; onLineFaceDetect reads it back for every frame.
        mCameraManager = CameraManager.getInstance();
        mCameraManager.calculateCameraPreviewOrientation(this);

        // This is only a warning: detection still starts. The dialog's cancel button leaves for
        // CaptureActivity.
        if (!AppNetworkInfo.isNetworkAvailable(this)) {//  请检查网络
            dialogMsg();
        }
        ExecutorService fixedThreadPool = Executors.newCachedThreadPool();
        new GetScreenSetingTask().executeOnExecutor(fixedThreadPool);

        initData();

    }

    /**
     * Registers this activity for surface callbacks. The camera is opened only in surfaceCreated,
     * once the surface exists.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setFormat(ImageFormat.NV21);

    }

    /**
     * The custom content is set after show() so that AlertDialog's own layout, which it installs
     * when first shown, does not replace it. The dialog cannot be dismissed by back or by an
     * outside touch, only by its two buttons.
     */
    private void dialogMsg() {
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.apply_show_phone_dialog_msg, null);

        Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(inflate);
        inflate.findViewById(R.id.dialog_ok).setOnClickListener(v -> dialog.dismiss());

        inflate.findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(FaceCaptureOnLineActivity.this, CaptureActivity.class);
            intent.putExtra("showCardScan", true);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Precondition: the intent must carry a Serializable "currentSpot" extra. Its
     * SignInDisplayFieldName decides which fields appear on success.
     */
    private void initData() {
        tvIdentifyBefore.setText(MyApp.getInstance().CurrentEventTitle);

        Intent intent = getIntent();
        spotid = intent.getLongExtra("spotid", 0);
        currentSpot = (Spot) intent.getSerializableExtra("currentSpot");
        String displayFieldNames = currentSpot.SignInDisplayFieldName;
        Log.d(TAG, String.valueOf(displayFieldNames));
        SignInFieldList = Spot.DisplayFieldNameList(displayFieldNames);


        imgBack.setOnClickListener(v -> finish());
        // The camera switch button is hidden when Build.MODEL equals one specific model string and
        // shown on every other device.
        if (!"rk3288".equals(Build.MODEL))
            qiehuan.setVisibility(View.VISIBLE);
        else
            qiehuan.setVisibility(View.GONE);
        // Toggles between the front and back camera: the front camera goes to back, and any other
        // camera goes to front. After the switch the surface, the preview buffer and the preview
        // must be set up again in this order; failures are only printed.
        qiehuan.setOnClickListener(v -> {
            try {
                if (mCameraManager.getCameraID() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCameraManager.switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                } else {
                    mCameraManager.switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                }
                mCameraManager.setPreviewSurface(holder);
                mCameraManager.setPreviewCallbackWithBuffer(FaceCaptureOnLineActivity.this, mPreviewBuffer);
                mCameraManager.startPreviewAutoFocus(getApplication());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Slides the scan line horizontally by the sum of two dimension resources over 1.5 s.
        translateAnimation = new TranslateAnimation(0, getResources().getDimension(R.dimen.verityv2_anim_with) + getResources().getDimension(R.dimen.verityv2_anim_with2), 0, 0);
        translateAnimation.setDuration(1500);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        // Both arrays are filled with MAX_FACE objects up front, so onLineFaceDetect can call
        // setFace and set on them without null checks.
        faces = new FaceResult[MAX_FACE];
        faces_previous = new FaceResult[MAX_FACE];

        for (int i = 0; i < MAX_FACE; i++) {
            faces[i] = new FaceResult();
            faces_previous[i] = new FaceResult();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_CAMERA_ID, cameraId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases the camera. In this class only surfaceCreated opens it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mCameraManager.releaseCamera();
    }

    /**
     * Unbinding nulls the views, and pending API calls are cancelled. Removing every queued
     * message and runnable also drops the delayed buffer hand-backs, so none of them reaches a
     * released camera or unbound views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        TXCheckAPI.cancelAllCall();
        mCameraManager.releaseCamera();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * status is one of FACE_BEFOR, FACE_ING, FACE_SUCCESS or FACE_ERROR. Does nothing
     * once the views have been unbound.
     */
    private void identificationStatus(int status) {
        if (codeview == null || verityv2bg == null || tvIdentifyBefore == null || linearIdentifing == null || linearIdentifySucceed == null || linearIdentifyFail == null)
            return;

        // The background colour tracks the state: idle and scanning share one image, and success
        // and error each have their own.
        if (status == FACE_BEFOR || status == FACE_ING) {
            verityv2bg.setBackgroundResource(R.drawable.face_dialog_background_blue_img);
        }
        if (status == FACE_SUCCESS) {
            verityv2bg.setBackgroundResource(R.drawable.face_dialog_background_green_img);
        }
        if (status == FACE_ERROR) {
            verityv2bg.setBackgroundResource(R.drawable.face_dialog_background_red_img);
        }
        beforNormalPannel.setVisibility(status == FACE_BEFOR ? View.VISIBLE : View.GONE);
        linearIdentifySucceed.setVisibility(status == FACE_SUCCESS ? View.VISIBLE : View.GONE);
        linearIdentifyFail.setVisibility(status == FACE_ERROR ? View.VISIBLE : View.GONE);


        // The scan frame is visible only while scanning; showScanRect redraws it each time the
        // state is entered.
        if (status == FACE_ING) {
            codeview.setVisibility(View.VISIBLE);
            codeview.showScanRect();
        } else {
            codeview.setVisibility(View.GONE);
        }


        // The sweep starts only when none is running. Any other state clears the animation, which
        // also stops the loop below because codeview is then hidden.
        if (status == FACE_ING) {
            if (isOverAnima) {
                ivAnim.setAnimation(translateAnimation);
                ivAnim.startAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isOverAnima = false;
                        ivAnim.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isOverAnima = true;
                        ivAnim.setVisibility(View.GONE);
                        // Restarts the sweep on a fresh post after it ends, but only while the
                        // scan frame is still visible and the views are still bound.
                        new Handler().post(() -> {
                            if (ivAnim != null && codeview != null && codeview.getVisibility() == View.VISIBLE)
                                ivAnim.startAnimation(translateAnimation);
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            ivAnim.clearAnimation();
        }
    }


    /**
     * 相机预览回调
     *
     * @param data
     * @param camera
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A running task makes this frame be dropped. A task still pending is cancelled and
        // replaced, so at most one frame is in the detect chain at a time.
        if (mFaceDetectTask != null) {
            switch (mFaceDetectTask.getStatus()) {
                case RUNNING:
                    return;
                case PENDING:
                    mFaceDetectTask.cancel(false);
                    break;
            }
        }
        mFaceDetectTask = new FaceDetectTask(data, camera);
        // Uses the shared parallel pool so the task does not wait behind other serial AsyncTasks.
        mFaceDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Opens the camera now that the surface exists, then sizes the buffer for NV21, which uses
        // 12 bits per pixel: 1280x720 needs 921600 * 3 / 2 = 1,382,400 bytes.
        mCameraManager.openCamera();
        Size size = mCameraManager.getPreviewSize();

        mPreviewBuffer = new byte[size.getWidth() * size.getHeight() * 3 / 2];

        mCameraManager.setPreviewSurface(holder);
        mCameraManager.setPreviewCallbackWithBuffer(FaceCaptureOnLineActivity.this, mPreviewBuffer);
        Camera.Parameters parameters = mCameraManager.getCamera().getParameters();
        // Fills in previewWidth, previewHeight and the scaled detection size that onLineFaceDetect
        // relies on.
        setOptimalPreviewSize(parameters, _width, _height);
        mCameraManager.startPreviewAutoFocus(getApplication());

    }

    int width;
    int height;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCameraManager.releaseCamera();
    }


    ProgressDialog mProgressDialog;

    /**
     * The camera size chosen by Util.getOptimalPreviewSize goes into the given parameters, while
     * previewWidth and previewHeight are taken from _width and _height. The detection width comes
     * from previewWidth / 4: for 1280 that is 320, which is not above 320 but is above 240, so the
     * result is 240x160.
     */
    private void setOptimalPreviewSize(Camera.Parameters cameraParameters, int width, int height) {
        Camera.Size previewSize = Util.getOptimalPreviewSize(this, cameraParameters.getSupportedPreviewSizes(),
                ((float) width) / height);
        previewWidth = _width;
        previewHeight = _height;
        Log.e(TAG, "previewWidth" + previewWidth);
        Log.e(TAG, "previewHeight" + previewHeight);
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
        // Set the preview size.
        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        cameraParameters.setPictureFormat(ImageFormat.JPEG);
    }

    /**
     * 本地检测方法，耗时需要测试
     *
     * @param data
     */
    private void onLineFaceDetect(byte[] data) {
        long currentTimeMillis = System.currentTimeMillis();
        try {
            float aspect = (float) previewHeight / previewWidth;
            int w = prevSettingWidth;
            int h = (int) (prevSettingWidth * aspect);
            // This bitmap only supplies the 1280x720 size for YuvImage and the crop rectangle; it
            // is replaced after decoding.
            Bitmap bmp = Bitmap.createBitmap(this._width, this._height, Bitmap.Config.RGB_565);
            YuvImage image = new YuvImage(data, ImageFormat.NV21, bmp.getWidth(), bmp.getHeight(), null);
            Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!image.compressToJpeg(rect, 100, out)) {//将NV21 format图片，以质量100压缩成Jpeg，并得到JPEG数据流
                Log.e("CreateBitmap", "compressToJpeg failed");
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());
            // 完整大小的帧，用于剪切人脸
            Bitmap fullBmp = BitmapFactory.decodeStream(is, null, options);
            // With the 720/1280 aspect and a 240 detection width, h = (int)(240 * 0.5625) = 135,
            // so detection runs on 240x135. fullBmp stays full size for cropping.
            bmp = Bitmap.createScaledBitmap(fullBmp, w, h, false);
            if (out != null)
                out.close();
            if (is != null) {
                is.close();
            }
            // Factors that map detector coordinates back to preview pixels: 1280/240 and 720/135
            // both give about 5.33.
            float scaleW = (float) previewWidth / w;
            float scaleH = (float) previewHeight / h;

            //根据不同的摄像头方向做调整
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraManager.getCameraID(), info);
            int orientation = mCameraManager.getPreviewOrientation();
            // For a front camera on a display rotation that is a multiple of 180, the orientation
            // is turned a further half turn: 270 becomes 450, which wraps to 90.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (mDisplayRotation % 180 == 0) {
                    orientation += 180;
                    if (orientation > 360) {
                        orientation -= 360;
                    }
                }
            }
            // At 90 and 270 the bitmap's axes swap, so the scale factors swap which preview side
            // they use; 180 keeps the unrotated factors.
            switch (orientation) {
                case 90:
                    bmp = ImageUtils2.rotate(bmp, 90f);
                    scaleW = (float) previewHeight / bmp.getWidth();
                    scaleH = (float) previewWidth / bmp.getHeight();
                    break;
                case 180:
                    bmp = ImageUtils2.rotate(bmp, 180f);
                    break;
                case 270:
                    bmp = ImageUtils2.rotate(bmp, 270f);
                    scaleW = (float) previewHeight / h;
                    scaleH = (float) previewWidth / w;
                    break;
                default:
                    break;
            }

            // FaceDetector needs an even bitmap width, so an odd width is stretched by one pixel.
            if (1 == (bmp.getWidth()) % 2) {
                //奇数位 需要更改大小为偶数
                bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() + 1, bmp.getHeight(), false);
            }
            // A new detector is built for each frame because its size must match this frame's
            // rotated bitmap.
            fdet = new FaceDetector(bmp.getWidth(), bmp.getHeight(), MAX_FACE);
            FaceDetector.Face[] fullResults = new FaceDetector.Face[MAX_FACE];
            fdet.findFaces(bmp, fullResults);
            // The array stays null when no face is found, so the screen goes back to the idle
            // prompt.
            if (fullResults[0] == null) {
                handler.sendEmptyMessage(MSG_WAIT);
                return;
            } else {
                for (int i = 0; i < MAX_FACE; i++) {
                    if (fullResults[i] == null)
                        continue;
                    PointF mid = new PointF();
                    fullResults[i].getMidPoint(mid);
                    mid.x *= scaleW;
                    mid.y *= scaleH;
                    // The eye distance is scaled only by the horizontal factor, and the box below
                    // is built from it.
                    float eyesDisstance = fullResults[i].eyesDistance() * scaleW;
                    float confidence = fullResults[i].confidence();
                    float pose = fullResults[i].pose(FaceDetector.Face.EULER_Y);

                    int newId = 0;
                    newId = Id;
                    // The box reaches 1.2 eye-distances to each side, 0.55 above and 1.85 below
                    // the mid-eye point. An eye distance of 50 gives 120x120 = 14400, which
                    // passes; 40 gives 96x96 = 9216, which fails.
                    Rect rect2 = new Rect((int) (mid.x - eyesDisstance * 1.2f),
                            (int) (mid.y - eyesDisstance * 0.55f),
                            (int) (mid.x + eyesDisstance * 1.2f),
                            (int) (mid.y + eyesDisstance * 1.85f));
                    Log.d(TAG, "人脸的坐标：" + mid.y);

                    // ----------------- 包裹处理 START ----------------------
                    if (rect2.height() * rect2.width() <= FACE_MIN_SIZE) {
                        // A face that is too small ends this frame without any message, so the
                        // current panel stays as it is.
                        return;
                    }
                    // If the new mid point lies inside the previous face's wider box and that face
                    // was seen under 1000 ms ago, the previous Id is reused.
                    for (int j = 0; j < MAX_FACE; j++) {
                        float curEyesDisstance = faces_previous[j].eyesDistance();
                        PointF curMid = new PointF();
                        faces_previous[j].getMidPoint(curMid);
                        float boundRatio = 1.5f;
                        float topRatio = 1.15f;
                        float bottomnRatio = 1.85f;
                        RectF prevRect = new RectF(curMid.x - curEyesDisstance * boundRatio, curMid.y - curEyesDisstance
                                * topRatio, curMid.x + curEyesDisstance * boundRatio, curMid.y + curEyesDisstance
                                * bottomnRatio);
                        if (prevRect.contains(mid.x, mid.y)) {
                            if (System.currentTimeMillis() - faces_previous[j].getTime() < 1000) {
                                Log.d(TAG, "包装face.......");
                                newId = faces_previous[j].getId();
                                break;
                            }
                        }
                    }
                    // The Id counter moves on only when no previous face was matched, so each new
                    // face gets the next unused Id.
                    if (newId == Id) {
                        Id++;
                    }
                    // ----------------- 包裹处理 END ----------------------

                    this.faces[i].setFace(newId, mid, eyesDisstance, confidence, pose, System.currentTimeMillis());
                    // Copies the current face into faces_previous so the next frame can be matched
                    // against it.
                    this.faces_previous[i].set(this.faces[i].getId(), this.faces[i].getMidEye(),
                            this.faces[i].eyesDistance(), this.faces[i].getConfidence(), this.faces[i].getPose(),
                            this.faces[i].getTime());

                    //-----------------剪切脸

                    Bitmap dst = ImageUtils2.cropFace(this.faces[i], fullBmp, orientation, (int) getResources().getDimension(R.dimen.verify_frame_with), (int) getResources().getDimension(R.dimen.verify_frame_height), (int) getResources().getDimension(R.dimen.verify_top));
                    // The face is encoded before the bitmaps are recycled, and the recycling
                    // happens before the slow network chain. After this point, fullBmp and bmp
                    // must not be used.
                    if (dst != null) {
                        String base64 = convertBitmapBase64(dst);
                        releaseBitmap(dst, fullBmp, bmp);
                        checkingImageAndSignTask(base64);
                        return;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including one from the sign-in steps, is only printed; the task still
            // completes, and onPostExecute hands the buffer back.
            e.printStackTrace();
        }


    }

    /**
     * 调试显示图像帧
     *
     * @param bmp
     */
    public void debugFrame(final Bitmap bmp) {
        // Bitmaps can be shown only on the UI thread, so the frame is posted there.
        runOnUiThread(() -> mBgFrame.setImageBitmap(bmp));
    }

    /**
     * 执行检测和签到请求
     *
     * @param base64face
     */
    private void checkingImageAndSignTask(String base64face) {
        // Tells FaceDetectTask.onPostExecute to wait the configured post-result delay before the
        // camera resumes.
        isInit = false;
        long timeMillis = System.currentTimeMillis();
        String checkingImage = requestCallTencetV2(base64face);
        long timeMillis2 = System.currentTimeMillis();
        Log.d(TAG, "腾讯识别接口调用：" + (timeMillis2 - timeMillis) + "毫秒");
        // The two sentinel strings from requestCallTencetV2 take priority over a normal person id;
        // null means that no candidate passed the threshold.
        if ("code:-200".equals(checkingImage)) {
            handler.sendEmptyMessage(MSG_LIVE_ERR);
            postDelayedMsg();
            return;
        }
        if ("code:-100".equals(checkingImage)) {
            handler.sendEmptyMessage(MSG_NETWORK_ERR);
            postDelayedMsg();
            return;
        }

        if (checkingImage == null) {
            handler.sendEmptyMessage(MSG_NOT_MATCH);
            postDelayedMsg();
            return;
        }

        //签到

        long timeMillis3 = System.currentTimeMillis();

        UserListResult obj;
        // The sign-in goes through wlanApi or Api depending on the app's network mode. Both
        // receive the matched person id as the code.
        if (MyApp.getInstance().isWlanMode) {
            obj = MyApp.getInstance().wlanApi.SignInByCodeHandler(MyApp.getInstance().CurrentEventId,
                    MyApp.getInstance().CurrentSpotId, MyApp.getInstance().CurrentSpotCounting, checkingImage);

        } else {
            obj = MyApp.getInstance().Api.SignInByCodeHandler(MyApp.getInstance().CurrentEventId,
                    MyApp.getInstance().CurrentSpotId, MyApp.getInstance().CurrentSpotCounting, checkingImage);
        }
        long timeMillis4 = System.currentTimeMillis();
        Log.d(TAG, "签到接口调用：" + (timeMillis4 - timeMillis3) + "毫秒");
        if (obj == null) {
            handler.sendEmptyMessage(MSG_NOT_DATA);
            postDelayedMsg();
            return;
        }
        // A successful response must carry at least one user in data; only the first is used.
        if (obj.success) {
            List<EventUser> data = obj.data;
            EventUser eventUser = data.get(0);
            if (eventUser == null) {
                handler.sendEmptyMessage(MSG_NOT_ALLOW);
                postDelayedMsg();
                return;
            } else if (MyApp.getInstance().isWlanMode) {
                if (!obj.CanScan) {
                    handler.sendEmptyMessage(MSG_NOT_ALLOW);
                    postDelayedMsg();
                    return;
                }
            } else {
                if (!obj.ShouldScan) {
                    handler.sendEmptyMessage(MSG_NOT_ALLOW);
                    postDelayedMsg();
                    return;
                }
            }

            // The texts are posted to the UI thread before the result message below, so they are
            // already in place when the success panel appears.
            runOnUiThread(() -> {
                if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.IsEnableSignInSuccessCustomField) {
                    if (SignInFieldList != null) {
                        int size = SignInFieldList.size();

                        // One to three configured fields fill the matching number of lines and
                        // hide the rest. An empty field list leaves the texts from the previous
                        // sign-in in place.
                        if (size == 1) {
                            String convert = EventUser.convert(eventUser, SignInFieldList.get(0));
                            if (tvSuccessContent != null)
                                tvSuccessContent.setText(convert);
                            if (tvSuccessContent1 != null)
                                tvSuccessContent1.setVisibility(View.GONE);
                            if (tvSuccessContent2 != null)
                                tvSuccessContent2.setVisibility(View.GONE);

                        } else if (size == 2) {
                            String convert = EventUser.convert(eventUser, SignInFieldList.get(0));
                            if (tvSuccessContent != null)
                                tvSuccessContent.setText(convert);

                            String convert1 = EventUser.convert(eventUser, SignInFieldList.get(1));
                            if (tvSuccessContent1 != null) {
                                tvSuccessContent1.setVisibility(View.VISIBLE);
                                tvSuccessContent1.setText(convert1);
                            }
                            if (tvSuccessContent2 != null)
                                tvSuccessContent2.setVisibility(View.GONE);

                        } else if (size >= 3) {
                            String convert = EventUser.convert(eventUser, SignInFieldList.get(0));
                            if (tvSuccessContent != null)
                                tvSuccessContent.setText(convert);

                            String convert1 = EventUser.convert(eventUser, SignInFieldList.get(1));
                            if (tvSuccessContent1 != null) {
                                tvSuccessContent1.setVisibility(View.VISIBLE);
                                tvSuccessContent1.setText(convert1);
                            }
                            String convert2 = EventUser.convert(eventUser, SignInFieldList.get(2));
                            if (tvSuccessContent2 != null) {
                                tvSuccessContent2.setVisibility(View.VISIBLE);
                                tvSuccessContent2.setText(convert2);
                            }
                        }
                    }
                } else {
                    if (tvSuccessContent != null)
                        tvSuccessContent.setText(eventUser.RealName);
                    if (tvSuccessContent1 != null)
                        tvSuccessContent1.setVisibility(View.GONE);
                    if (tvSuccessContent2 != null)
                        tvSuccessContent2.setVisibility(View.GONE);
                }
            });
            Log.d(TAG, "签到成功显示参会人信息...");
            // IsRepeat chooses the repeat title and colour instead of the first-time success
            // title.
            handler.sendEmptyMessage(obj.IsRepeat ? MSG_REPEAT : MSG_SUCCESS);

            speak(eventUser, currentSpot);
            postDelayedMsg();
        } else {
            handler.sendEmptyMessage(MSG_NOT_MATCH);
            postDelayedMsg();
        }

    }

    /**
     * Chooses the buffer hand-back delay in FaceDetectTask; it is true before the first frame and
     * after each task finishes.
     */
    private boolean isInit = true;

    public void postDelayedMsg() {
        handler.postDelayed(() -> {
        }, (long) (mobileFaceScreenSeting.SignInSuccessDelayedSeconds * 1000));
    }

    /**
     * 转换base64
     *
     * @param bitmap
     * @return
     */
    private String convertBitmapBase64(Bitmap bitmap) {
        // Base64.DEFAULT wraps the output into lines, so the server receives a line-broken string.
        byte[] bytes = BitmapUtils.compressImage2(bitmap);
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 手动释放bitmap内存
     *
     * @param bitmap
     */
    private void releaseBitmap(Bitmap... bitmap) {
        // Skips null and already-recycled bitmaps, so passing the same bitmap twice or a null
        // array is harmless.
        if (null != bitmap && bitmap.length > 0){
            for (Bitmap b : bitmap) {
                if (b != null && !b.isRecycled()){
                    b.recycle();
                }
            }
        }
        System.gc();//这个是释放时进行内存整理
    }


    /**
     * 最后调用此方法，才能在系统缓存里面重新添加
     *
     * @param camera
     */
    private void addCallbackBuffer(Camera camera) {
        // The buffer is null until surfaceCreated allocates it, and in that case nothing is handed
        // back.
        if (mPreviewBuffer != null) {
            try {
                camera.addCallbackBuffer(mPreviewBuffer);
            } catch (RuntimeException e) {
                // The camera was released while this hand-back was queued.
                Log.w(TAG, "camera released before buffer hand-back");
            }
        }
    }

    /**
     * 请求调用腾讯人脸识别接口
     *
     * @return
     */
    private String requestCallTencetV2(String imgBase64) {

        if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.IsEnableFaceStaticLivingBodyDetection) {
            try {
                handler.sendEmptyMessage(MSG_LIVEING);

                // The liveness threshold defaults to 80 and is replaced by
                // FaceStaticLivingBodyRate when that setting is non-zero; a score of 79 then fails
                // with the default.
                int rate = 80;
                if (mobileFaceScreenSeting.FaceStaticLivingBodyRate != 0) {
                    rate = mobileFaceScreenSeting.FaceStaticLivingBodyRate;
                }
                int faceLivingRate = TXCheckAPI.detectLiveFaceImage(imgBase64, MyApp.getInstance().CurrentEventId);
                if (faceLivingRate < rate) {
                    return "code:-200";
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof IOException) {//连接失败
                    return "code:-100";
                }
                return "code:-200";
            }
        }
        // Sent only after liveness passes or is disabled, so the scanning panel replaces the
        // liveness prompt.
        handler.sendEmptyMessage(MSG_SCANING);

        long timeMillis = System.currentTimeMillis();
        Call<TcApiResponse<FaceResponse>> call = TXCheckAPI.checkingImageV2(imgBase64, MyApp.getInstance().CurrentEventId);
        try {
            long timeMillis1 = System.currentTimeMillis();
            Log.d(TAG, "---->>>网络请求：" + (timeMillis1 - timeMillis) + "毫秒");
            Response<TcApiResponse<FaceResponse>> execute = call.execute();
            long timeMillis2 = System.currentTimeMillis();
            Log.d(TAG, "---->>>网络请求1111：" + (timeMillis2 - timeMillis1) + "毫秒");
            // A missing HTTP body counts as no match.
            if (execute == null || execute.body() == null) {
                return null;
            }
            TcApiResponse<FaceResponse> body = execute.body();
            FaceResponse response = body.getResponse();
            com.belredex.qiandao.model.Error error = response.getError();
            // A service error counts as no match; the caller shows MSG_NOT_MATCH.
            if (error != null && error.getCode() != null) {
                return null;
            } else {
                List<com.belredex.qiandao.model.Result> results = response.getResults();
                if (results == null || results.size() <= 0) {
                    return null;
                }
                int score;
                // The similarity threshold is FaceSimilarityRate when set and non-zero, otherwise
                // 80.
                if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.FaceSimilarityRate != 0) {
                    score = mobileFaceScreenSeting.FaceSimilarityRate;
                } else {
                    //默认80%
                    score = FACE_MIN_SCORE;
                }

                for (int i = 0; i < results.size(); i++) {
                    com.belredex.qiandao.model.Result result = results.get(i);
                    List<com.belredex.qiandao.model.Candidate> candidates = result.getCandidates();
                    // A result with no candidates ends the whole search with null, even if later
                    // results exist.
                    if (candidates == null || candidates.size() <= 0) {
                        return null;
                    }
                    for (int j = 0; j < candidates.size(); j++) {

                        Candidate candidate = candidates.get(j);
                        // The score is truncated to an int before the comparison, so 79.9 becomes
                        // 79 and fails a threshold of 80.
                        int tempScore = (int) candidate.getScore();
                        String personId = candidate.getPersonId();

                        if (tempScore >= score) {
                            // Person ids that contain "_" have the current event id and "_"
                            // removed: with event 12, "12_345" becomes "345".
                            if (personId.contains("_")) {
                                personId = personId.replace(MyApp.getInstance().CurrentEventId + "_", "");
                            }
                            return personId;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof IOException) {//连接失败
                return "code:-100";
            }
        } finally {
            // Runs on every path, including the early returns, so no call from this request stays
            // active.
            TXCheckAPI.cancelAllCall();
        }
        return null;
    }

    /**
     * Loads the screen settings from the server. If that fails it falls back to the JSON stored
     * under "face_screen_setting", and if that is missing too it uses an empty settings object.
     */
    private class GetScreenSetingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mobileFaceScreenSeting = MyApp.getInstance().Api.getFaceOpti();
            // The cached JSON is read on every run but parsed only when the server returned
            // nothing.
            String string = PrefDef.get("face_screen_setting", null);
            if (mobileFaceScreenSeting == null)
                if (string != null) {
                    Gson gson = new Gson();
                    mobileFaceScreenSeting = gson.fromJson(string, MobileFaceScreenSeting.class);
                }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread and makes sure the field is never left null once loading ends.
            if (mobileFaceScreenSeting == null)
                mobileFaceScreenSeting = new MobileFaceScreenSeting();
        }
    }

    public int getLayoutId() {
        return R.layout.activity_verifyv3;
    }

    /**
     * Shared camera wrapper obtained in onCreate; surfaceCreated, onPause, onDestroy and the
     * camera switch all act on it.
     */
    CameraManager mCameraManager;

    private int mDisplayRotation;
    private int mDisplayOrientation;

    public static void main(String[] args) {
        System.out.println(0.85);
    }


}
