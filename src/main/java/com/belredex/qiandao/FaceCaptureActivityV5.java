/*
 * A full-screen sign-in screen that reads camera preview frames, finds a face on the device with
 * Android's FaceDetector, crops it and identifies the person, either through a remote face API
 * (with an optional liveness check) or by sending a face feature to a LAN PC. A recognised person
 * is then signed in through the app's API and the pass device is triggered. Codes typed into
 * editCode or delivered by EventBus take a parallel path through GetEventUserTask. All outcomes
 * reach the UI as MSG_* codes on the main-thread handler, which calls identificationStatus to
 * switch panels. Detection is paced by re-queuing the single preview buffer only after a delay,
 * and by the rfidworking flag, which makes incoming frames be dropped.
 */
package com.belredex.qiandao;

import android.annotation.TargetApi;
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
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.entry.Candidate;
import com.belredex.entry.CandidatesBean;
import com.belredex.entry.EventBusEntry;
import com.belredex.entry.EventUser;
import com.belredex.entry.FaceIdentifyResult;
import com.belredex.entry.FaceResult;
import com.belredex.entry.MobileFaceScreenSeting;
import com.belredex.entry.Spot;
import com.belredex.entry.UserListResult;
import com.belredex.entry.UserPermissionEnum;
import com.belredex.entry.WarpedResult;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.faceserver.FaceServer;
import com.belredex.qiandao.facev3.QRCodeView;
import com.belredex.qiandao.id700.face.CameraManager;
import android.util.Size;
import com.belredex.qiandao.model.FaceResponse;
import com.belredex.qiandao.model.TcApiResponse;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.qiandao.utils.DevicePassManager;
import com.belredex.qiandao.utils.SignCodeUtils;
import com.belredex.qiandao.utils.ToastUtils;
import com.belredex.txsign.TXCheckAPI;
import com.belredex.utils.BitmapUtils;
import com.belredex.utils.ImageUtils2;
import com.belredex.utils.PublicMehod;
import com.belredex.utils.SettingTools;
import com.belredex.utils.Util;
import com.quanetia.CardReaderFaceService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 人脸识别签到
 */
public class FaceCaptureActivityV5 extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Log tag for every message written by this activity.
     */
    private static final String TAG = FaceCaptureActivityV5.class.getSimpleName();
    /**
     * FACE_* values are the four screen states passed to identificationStatus and showBg: before a
     * face (1), scanning (2), success (3) and error (4).
     */
    private static final int FACE_ERROR = 4;
    private static final int FACE_SUCCESS = 3;
    private static final int FACE_ING = 2;
    private static final int FACE_BEFOR = 1;
    private static final int FACE_MIN_SCORE = 80;//最小识别分数，低于就不通过
    /**
     * Compared against the area of the estimated face square in preview pixels; with that square
     * 2.4 eye distances wide, a face needs an eye distance above about 42 pixels to pass.
     */
    private static final int FACE_MIN_SIZE = 10000;//人脸框最小面积

    /**
     * Sizes both the FaceDetector result array and the faces/faces_previous tracking arrays, so
     * changing it changes how many faces are processed per frame.
     */
    private static final int MAX_FACE = 1;//识别的人脸数量
    /**
     * MSG_* values are the message codes handled by the handler below; each result branch sends
     * one and then usually calls postDelayedMsg.
     */
    private static final int MSG_WAIT = 1;//等待
    private static final int MSG_SCANING = 2;//识别中
    private static final int MSG_LIVEING = 3;//活体检测中
    private static final int MSG_LIVE_ERR = 500;//活体检测 失败
    private static final int MSG_SUCCESS = 301;//识别成功
    private static final int MSG_REPEAT = 302;//重复签到
    private static final int MSG_NOT_MATCH = 401;//识别不通过
    private static final int MSG_ADMIN = 402;//超过最大失败次数
    private static final int MSG_NETWORK_ERR = 403;//网络错误
    private static final int MSG_NOT_ALLOW = 404;//不允许签到
    private static final int MSG_NOT_DATA = 405;//数据错误
    private static final int MSG_RFID_NOT_MATCH = 406;//门禁卡不匹配

    DevicePassManager mDevicePassManager;

    /**
     * The one buffer handed to the camera for preview frames, sized in surfaceCreated and set to
     * null in surfaceDestroyed so that addCallbackBuffer does nothing while there is no surface.
     */
    private byte[] mPreviewBuffer;

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_identify_before)
    TextView tvIdentifyBefore;//识别前的提示语
    @Bind(R.id.linear_identify_normal)
    View beforNormalPannel;
    @Bind(R.id.tv_normal_content)
    TextView tvNormalContent;//等待人脸时的提示语
    @Bind(R.id.linear_identifing)
    LinearLayout linearIdentifing;
    @Bind(R.id.linear_identify_succeed)
    LinearLayout linearIdentifySucceed;//识别成功
    @Bind(R.id.linear_identify_fail)
    LinearLayout linearIdentifyFail;//识别失败
    @Bind(R.id.tv_fail_content)
    TextView tvFailContent;//失败提示语
    @Bind(R.id.tv_facing)
    TextView tvFacing;//扫描提示语

    @Bind(R.id.cameraSurface)
    SurfaceView mSurfaceView;
    @Bind(R.id.verityv2_bg_blue)
    ImageView verityv2_bg_blue;
    @Bind(R.id.verityv2_bg_red)
    ImageView verityv2_bg_red;
    @Bind(R.id.verityv2_bg_green)
    ImageView verityv2_bg_green;

    @Bind(R.id.qiehuan)
    ImageView qiehuan;
    @Bind(R.id.img_back)
    TextView imgBack;

    @Bind(R.id.register)
    TextView register;

    @Bind(R.id.bgFrame)
    ImageView mBgFrame;

    @Bind(R.id.mPreview)
    ImageView mPreview;
    @Bind(R.id.codeview)
    QRCodeView codeview;
    @Bind(R.id.iv_success_smeil)
    ImageView ivSuccessSmeil;
    @Bind(R.id.tv_success_content)
    TextView tvSuccessContent;
    @Bind(R.id.tv_success_content1)
    TextView tvSuccessContent1;
    @Bind(R.id.tv_success_content2)
    TextView tvSuccessContent2;
    @Bind(R.id.iv1)
    ImageView iv1;
    @Bind(R.id.iv_anim)
    ImageView ivAnim;
    @Bind(R.id.editCode)
    EditText editCode;
    @Bind(R.id.tv_success_title)
    TextView tvSuccessTitle;

    /**
     * Taken from the "currentSpot" intent extra in initData; supplies the display field list and
     * is passed to speak after a sign-in.
     */
    Spot currentSpot;//岗位对象
    GetEventUserTask getEventUserTask;
    /**
     * Used both as the preview size requested from the camera and as the NV21 frame size in
     * onLineFaceDetect, so these must match the real preview size or the frame is decoded with the
     * wrong stride.
     */
    private int _width = 1280;
    private int _height = 720;

    /**
     * Created on the main thread, so every message sent from background tasks is handled on the UI
     * thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message first hides the scanning panel; only the scanning and liveness branches
            // show it again.
            if (linearIdentifing != null)
                linearIdentifing.setVisibility(View.GONE);
            switch (msg.what) {
                case MSG_WAIT://等待
                    // The waiting prompt replaces the title only when the settings give a
                    // non-empty MustHaveFaceTitle; otherwise the text set earlier stays.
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
                case MSG_SCANING://识别
                    if (mobileFaceScreenSeting != null && !TextUtils.isEmpty(mobileFaceScreenSeting.FaceIdentifyTitle)) {
                        if (tvFacing != null) {
                            // Both branches show the same views, so the liveness setting does not
                            // change what appears here.
                            if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.IsEnableFaceStaticLivingBodyDetection) {
                                if (linearIdentifing != null) {
                                    linearIdentifing.setVisibility(View.VISIBLE);
                                }
                                tvFacing.setVisibility(View.VISIBLE);
                            } else {
                                if (linearIdentifing != null)
                                    linearIdentifing.setVisibility(View.VISIBLE);
                                tvFacing.setVisibility(View.VISIBLE);
                            }
                            tvFacing.setText(mobileFaceScreenSeting.FaceIdentifyTitle);
                        }
                    }
                    identificationStatus(FACE_ING);
                    break;
                case MSG_LIVEING://活体
                    if (mobileFaceScreenSeting != null && !TextUtils.isEmpty(mobileFaceScreenSeting.FaceStaticLivingBodyDetectionPrompt)) {
                        if (tvFacing != null) {
                            tvFacing.setVisibility(View.VISIBLE);
                            tvFacing.setText(mobileFaceScreenSeting.FaceStaticLivingBodyDetectionPrompt);
                        }
                    }
                    identificationStatus(FACE_ING);
                    if (linearIdentifing != null)
                        linearIdentifing.setVisibility(View.VISIBLE);
                    break;
                case MSG_SUCCESS://成功
                    // PreviewStatus records the frame state for the outcome branches; MSG_WAIT,
                    // MSG_SCANING, MSG_LIVEING and MSG_RFID_NOT_MATCH leave it unchanged.
                    PreviewStatus = FACE_SUCCESS;
                    if (tvSuccessContent != null)
                        tvSuccessContent.setTextColor(ContextCompat.getColor(FaceCaptureActivityV5.this, R.color.white));
                    if (!TextUtils.isEmpty(mobileFaceScreenSeting.SignInSuccessTitle)) {
                        if (tvSuccessTitle != null) {
                            // Success and repeat use the same panel and differ only in title text
                            // and colour (cyan here, orange for a repeat).
                            tvSuccessTitle.setTextColor(Color.parseColor("#00FFFC"));
                            tvSuccessTitle.setText(mobileFaceScreenSeting.SignInSuccessTitle);
                        }
                    }
                    identificationStatus(FACE_SUCCESS);
                    break;
                case MSG_REPEAT://重复签到
                    PreviewStatus = FACE_SUCCESS;
                    if (tvSuccessContent != null)
                        tvSuccessContent.setTextColor(ContextCompat.getColor(FaceCaptureActivityV5.this, R.color.white));
                    if (!TextUtils.isEmpty(mobileFaceScreenSeting.SignInRepeatTitle)) {
                        if (tvSuccessTitle != null) {
                            tvSuccessTitle.setTextColor(Color.parseColor("#FFFA6930"));
                            tvSuccessTitle.setText(mobileFaceScreenSeting.SignInRepeatTitle);
                        }
                    }
                    identificationStatus(FACE_SUCCESS);
                    break;
                case MSG_LIVE_ERR://活体检测 失败
                    PreviewStatus = FACE_ERROR;
                    if (tvFailContent != null) {
                        tvFailContent.setText(mobileFaceScreenSeting.FaceStaticLivingBodyFailPrompt);
                    }
                    identificationStatus(FACE_ERROR);
                    break;
                case MSG_NOT_MATCH://未识别到
                    PreviewStatus = FACE_ERROR;
                    // Counts every not-match until the limit is hit. With IdentifyMaxErrorCount =
                    // 3, the fourth not-match since the last reset shows IdentifyMaxErrorTitle and
                    // sets the count back to 0; the first three show SignInNotFindJoinTitle.
                    // Successful sign-ins do not reset the count.
                    faceFailCount++;
                    if (tvFailContent != null) {
                        if (faceFailCount == mobileFaceScreenSeting.IdentifyMaxErrorCount + 1) {
                            if (!TextUtils.isEmpty(mobileFaceScreenSeting.IdentifyMaxErrorTitle))
                                tvFailContent.setText(mobileFaceScreenSeting.IdentifyMaxErrorTitle);
                            faceFailCount = 0;
                        } else {
                            if (!TextUtils.isEmpty(mobileFaceScreenSeting.SignInNotFindJoinTitle))
                                tvFailContent.setText(mobileFaceScreenSeting.SignInNotFindJoinTitle);
                        }
                    }
                    identificationStatus(FACE_ERROR);
                    break;
                case MSG_ADMIN://超过最大失败次数
                    PreviewStatus = FACE_ERROR;
                    if (tvFailContent != null)
                        tvFailContent.setText(mobileFaceScreenSeting.IdentifyMaxErrorTitle);
                    identificationStatus(FACE_ERROR);
                    break;
                case MSG_NETWORK_ERR://网络错误
                    PreviewStatus = FACE_ERROR;
                    if (tvFailContent != null) {
                        tvFailContent.setText(R.string.network_fail);
                    }
                    identificationStatus(FACE_ERROR);
                    break;
                case MSG_NOT_ALLOW://不允许签到
                    PreviewStatus = FACE_ERROR;
                    if (tvFailContent != null) {
                        tvFailContent.setText(mobileFaceScreenSeting.SignInNotAllowTitle);
                    }
                    identificationStatus(FACE_ERROR);
                    break;
                case MSG_NOT_DATA://数据错误
                    PreviewStatus = FACE_ERROR;
                    if (tvFailContent != null) {
                        tvFailContent.setText(R.string.tips_getdataerror);
                    }
                    identificationStatus(FACE_ERROR);
                    break;
                case MSG_RFID_NOT_MATCH://不正确的门禁卡
                    // Used for card/code sign-in failures; it shows the not-found title only when
                    // one is configured.
                    if (tvFailContent != null && mobileFaceScreenSeting.SignInNotFindJoinTitle != null) {
                        tvFailContent.setText(mobileFaceScreenSeting.SignInNotFindJoinTitle);
                    }
                    identificationStatus(FACE_ERROR);
                    break;
            }
        }
    };


    /**
     * Last state written by the outcome branches of the handler.
     */
    int PreviewStatus = FACE_BEFOR;//人脸框状态
    /**
     * Not-match counter compared with IdentifyMaxErrorCount in the MSG_NOT_MATCH branch.
     */
    int faceFailCount = 0;//人脸识别失败次数
    /**
     * Starts as a default instance so that handler branches reading it before GetScreenSetingTask
     * finishes still work; the task replaces it only with a non-null result.
     */
    MobileFaceScreenSeting mobileFaceScreenSeting = new MobileFaceScreenSeting();

    CameraManager mCameraManager;

    long spotid;
    Bitmap bitmap;
    SurfaceHolder holder;
    private FaceDetector fdet;
    private FaceResult faces[] = null;
    private FaceResult[] faces_previous = null;
    /**
     * The sample sizes are chosen in setOptimalPreviewSize from the preview width and set the size
     * of the bitmap the face detector runs on.
     */
    private int prevSettingWidth;         // 样本窗口宽度
    private int prevSettingHeight;        // 样本窗口高度
    private int previewWidth;             // 相机预览时宽度
    private int previewHeight;            // 相机预览时高度
    /**
     * Next tracking id. onLineFaceDetect increments it only when a face is not matched to the
     * previous frame's face.
     */
    private int Id = 0;
    FaceDetectTask mFaceDetectTask;
    GetScreenSetingTask mGetScreenSetingTask;

    /**
     * From the "face_pc" intent extra: true sends the raw frame to FaceServer and the LAN PC,
     * false sends the base64 crop to the remote face API.
     */
    private boolean facePc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so it comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        hideBottomUIMenu();
        // Binding after setContentView is required because the lookups need the inflated layout.
        ButterKnife.bind(this);

        facePc = getIntent().getBooleanExtra("face_pc", false);
        mCameraManager = CameraManager.getInstance();
        mCameraManager.calculateCameraPreviewOrientation(this);
        // The message is handled only after onCreate returns, so when the settings then in place
        // carry a MustHaveFaceTitle it replaces the event title set on the next line.
        handler.sendEmptyMessage(MSG_WAIT);//设置最初的状态为初始化等待状态
        tvIdentifyBefore.setText(MyApp.getInstance().CurrentEventTitle);

        // The settings task gets its own thread pool, so it does not wait behind work on
        // AsyncTask's shared pool.
        ExecutorService executor = Executors.newCachedThreadPool();
        mGetScreenSetingTask = new GetScreenSetingTask();
        mGetScreenSetingTask.executeOnExecutor(executor);
        initData();

        mDevicePassManager = DevicePassManager.getInstance();
        mDevicePassManager.initDevice(MyApp.getInstance());

        // On an Enter key-down, rfidworking is set first so preview frames are dropped during the
        // code sign-in; the text is then read, permission-checked and passed to DoSignIn, and the
        // field is cleared. Returning false leaves the key event unconsumed.
        editCode.setOnKeyListener((v, keyCode, event) -> {
            // If the event is a key-down event on the "enter" button
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Perform action on key press
                rfidworking = true;
                String code = editCode.getText().toString();
                if (!CheckPermissionUtils.checkPermission(UserPermissionEnum.IsSignIn)) {
                    PublicMehod.showPermissionDialog(FaceCaptureActivityV5.this);
                } else {
                    DoSignIn(code);
                }
                if (editCode != null)
                    editCode.setText("");
            }
            return false;
        });
        // Paired with unregister in onDestroy; events 2035 and 2036 arrive through
        // onEventMainThread.
        EventBus.getDefault().register(this);

        // Paired with unInit in onDestroy; requestCallPC depends on this initialisation.
        FaceServer.getInstance().init(FaceCaptureActivityV5.this);
    }

    //按输入的编码检索签到
    private void DoSignIn(String cardnumber) {
        // The raw card or typed code is normalised into a person id before the lookup; the result
        // is handled in GetEventUserTask.onPostExecute on the main thread.
        String persionId = SignCodeUtils.processCode(cardnumber);
        CandidatesBean candidatesBean = new CandidatesBean();
        candidatesBean.person_id = persionId;
        getEventUserTask = new GetEventUserTask(MyApp.getInstance().CurrentEventId, candidatesBean);
        getEventUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The surface callbacks are registered here, after binding, so the camera opens only once
        // surfaceCreated fires.
        holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setFormat(ImageFormat.NV21);
    }

    /**
     * mDisplayRotation is read in the rotation checks but not assigned in this class, so it stays
     * 0 and those checks always apply the front-camera adjustment.
     */
    private int mDisplayRotation;
    private int mDisplayOrientation;

    /**
     * Field names shown after a face sign-in, parsed from the spot's SignInDisplayFieldName; its
     * size (1, 2 or 3+) decides how many success lines are filled.
     */
    List<String> SignInFieldList = null;

    private void initData() {
        tvIdentifyBefore.setText(MyApp.getInstance().CurrentEventTitle);
        Intent iin = getIntent();
        // Requires the "currentSpot" extra: its field is read on the next lines without a null
        // check.
        spotid = iin.getLongExtra("spotid", 0);
        currentSpot = (Spot) iin.getSerializableExtra("currentSpot");
        String SignInDisplayFieldName = currentSpot.SignInDisplayFieldName;
        Log.d(TAG, String.valueOf(SignInDisplayFieldName));
        SignInFieldList = Spot.DisplayFieldNameList(SignInDisplayFieldName);

        imgBack.setOnClickListener(v -> {
            finish();
        });
        qiehuan.setVisibility(View.GONE);
        register.setVisibility(View.GONE);
        // Scan-line animation that slides horizontally by the sum of the two dimens over 1.5
        // seconds; startUpAnim runs it in a loop while scanning.
        translateAnimation = new TranslateAnimation(0, getResources().getDimension(R.dimen.verityv2_anim_with) + getResources().getDimension(R.dimen.verityv2_anim_with2), 0, 0);
        translateAnimation.setDuration(1500);


        // Slots are filled up front so that the tracking code in onLineFaceDetect can read
        // faces_previous without null checks.
        faces = new FaceResult[MAX_FACE];
        faces_previous = new FaceResult[MAX_FACE];
        for (int i = 0; i < MAX_FACE; i++) {
            faces[i] = new FaceResult();
            faces_previous[i] = new FaceResult();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing all callbacks drops the pending delayed runnables that re-queue the preview
        // buffer or clear rfidworking, so none of them runs after the camera is released below.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (getEventUserTask != null) {
            getEventUserTask.cancel(true);
        }

        if (mGetScreenSetingTask != null) {
            mGetScreenSetingTask.cancel(true);
        }

        // After unbinding, the view fields are null; later handler work depends on the null checks
        // in validateViewEmpty and in the handler branches.
        ButterKnife.unbind(this);
        TXCheckAPI.cancelAllCall();
        mCameraManager.releaseCamera();

        // Hardware set up by initDevice in onCreate is released here, after the camera.
        mDevicePassManager.releaseDevice();//释放硬件
        FaceServer.getInstance().unInit();
    }

    private TranslateAnimation translateAnimation;


    /**
     * Exactly one of the three frame backgrounds is shown: blue for waiting and scanning, green
     * for success, red for error; any other value changes nothing.
     */
    private void showBg(int status) {
        switch (status) {
            case FACE_BEFOR:
            case FACE_ING:
                verityv2_bg_blue.setVisibility(View.VISIBLE);
                verityv2_bg_green.setVisibility(View.GONE);
                verityv2_bg_red.setVisibility(View.GONE);
                break;
            case FACE_SUCCESS:
                verityv2_bg_blue.setVisibility(View.GONE);
                verityv2_bg_green.setVisibility(View.VISIBLE);
                verityv2_bg_red.setVisibility(View.GONE);
                break;
            case FACE_ERROR:
                verityv2_bg_blue.setVisibility(View.GONE);
                verityv2_bg_green.setVisibility(View.GONE);
                verityv2_bg_red.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Returns true once any of these five views is null, for example after unbind, so
     * identificationStatus can skip all UI work.
     */
    private boolean validateViewEmpty() {
        return codeview == null || verityv2_bg_blue == null || tvIdentifyBefore == null || linearIdentifySucceed == null || linearIdentifyFail == null;
    }

    /**
     * Shows the before, success or fail panel only when it matches status; FACE_ING hides all
     * three, leaving the scanning panel set up by the handler.
     */
    private void identificationStatus(int status) {
        if (validateViewEmpty()) {
            return;
        }

        showBg(status);
        beforNormalPannel.setVisibility(status == FACE_BEFOR ? View.VISIBLE : View.GONE);
        linearIdentifySucceed.setVisibility(status == FACE_SUCCESS ? View.VISIBLE : View.GONE);
        linearIdentifyFail.setVisibility(status == FACE_ERROR ? View.VISIBLE : View.GONE);

        startUpAnim(status);
    }

    /**
     * isOverAnima is true when no scan-line pass is running, which lets startUpAnim start a new
     * loop without stacking passes.
     */
    boolean isOverAnima = true;
    /**
     * While true, onPreviewFrame re-queues the buffer and skips detection. It is set by code entry
     * and cleared by postDelayedMsg or the delayed runnable in FaceDetectTask.onPostExecute.
     */
    boolean rfidworking = false;

    private void startUpAnim(int status) {
        // The scan frame is visible only while scanning; the animation loop below checks this
        // visibility to decide whether to continue.
        if (status == FACE_ING) {
            codeview.setVisibility(View.VISIBLE);
            codeview.showScanRect();
        } else {
            codeview.setVisibility(View.GONE);
        }
        if (status == FACE_ING) {
            // A new pass starts only when the previous one has ended; repeated FACE_ING messages
            // during a pass leave it running.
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
                        // Restarting from a posted runnable makes the scan line loop while the
                        // scan frame is shown. Each pass sets isOverAnima to false again when it
                        // starts.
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
            // Leaving the scanning state stops the scan line; the hidden codeview also stops the
            // restart in onAnimationEnd.
            ivAnim.clearAnimation();
        }
    }


    /*****************************************
     * 预览回调
     *****************************************/
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive during a code sign-in are given straight back to the camera
        // unprocessed, so the preview keeps delivering frames.
        if (rfidworking) {
            addCallbackBuffer(camera);
            return;
        }
        // At most one detection runs at a time. A running task keeps the buffer and re-queues it
        // when it finishes, so this frame is simply dropped. A task not yet started is cancelled
        // and replaced with one for the newer frame.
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
        mFaceDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs detection and any identification and sign-in on a pool thread; data is the shared
     * preview buffer, which is not re-queued to the camera until onPostExecute's delayed runnable,
     * so the camera cannot overwrite it during the run.
     */
    public class FaceDetectTask extends AsyncTask<Void, Void, Void> {
        private byte[] data;
        Camera camera;

        public FaceDetectTask(byte[] data, Camera camera) {
            this.data = data;
            this.camera = camera;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Blocks for the whole detection, network identification and sign-in, so the task
            // stays RUNNING and new frames are dropped for that time.
            onLineFaceDetect(data);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SettingTools.putLastTime();
            // isInit stays true when no face crop was sent for identification, so the buffer
            // returns after 500 ms. Otherwise checkingImageAndSignTask set it to false and the
            // wait is SignInSuccessDelayedSeconds, e.g. 2.5 gives 2500 ms, keeping the result on
            // screen before the next frame.
            if (isInit) {
                handler.postDelayed(() -> {
                    rfidworking = false;
                    addCallbackBuffer(camera);
                }, 500);
            } else {
                handler.postDelayed(() -> {
                    rfidworking = false;
                    addCallbackBuffer(camera);
                }, (long) (mobileFaceScreenSeting.SignInSuccessDelayedSeconds * 1000));
            }
            // Reset so that the next frame uses the short delay unless it also reaches
            // identification.
            isInit = true;
        }
    }

    /**
     * Shared between the detection thread, which sets it to false, and onPostExecute on the main
     * thread, which reads it and sets it back to true.
     */
    private boolean isInit = true;

    /**
     * Does nothing until surfaceCreated has allocated the buffer, after surfaceDestroyed, or for a
     * camera that is no longer the open one.
     */
    private void addCallbackBuffer(Camera camera) {
        if (mPreviewBuffer != null && camera == mCameraManager.getCamera()) {
            camera.addCallbackBuffer(mPreviewBuffer);
        }
    }

    /**
     * android.util.Size, used for the preview size, needs API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera has to be open before its preview size can be read to size the buffer.
        mCameraManager.openCamera();

        Size previewSize = mCameraManager.getPreviewSize();
        // An NV21 frame takes 12 bits per pixel: 1280 x 720 x 3 / 2 = 1,382,400 bytes.
        mPreviewBuffer = new byte[previewSize.getWidth() * previewSize.getHeight() * 3 / 2];

        mCameraManager.setPreviewSurface(holder);
        mCameraManager.setPreviewCallbackWithBuffer(this, mPreviewBuffer);
        // Called for the sample sizes and previewWidth/previewHeight it sets; those are read by
        // onLineFaceDetect.
        setOptimalPreviewSize(mCameraManager.getCamera().getParameters(), _width, _height);
        mCameraManager.startPreviewAutoFocus(getApplication());
    }

    int width, height;//预览尺寸，surfaceView的长宽

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Surface size in pixels, kept apart from the camera preview size.
        this.width = width;
        this.height = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The buffer is set to null before the camera is released so that a pending delayed
        // addCallbackBuffer does nothing.
        mPreviewBuffer = null;
        mCameraManager.releaseCamera();
    }

    /*****************************************
     * 配置相机预览尺寸
     *****************************************/
    private void setOptimalPreviewSize(Camera.Parameters cameraParameters, int width, int height) {
        // The preview is then fixed to _width x _height rather than taken from a chosen size.
        Util.getOptimalPreviewSize(FaceCaptureActivityV5.this, cameraParameters.getSupportedPreviewSizes(), (float) width / height);
        previewWidth = _width;
        previewHeight = _height;
        Log.e(TAG, "previewWidth" + previewWidth);
        Log.e(TAG, "previewHeight" + previewHeight);
        // Picks the detection sample size from a quarter of the preview width. At 1280, 1280 / 4 =
        // 320 is neither above 360 nor above 320 but is above 240, giving 240 x 160.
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
        // Sets the fixed size on the Parameters object passed in.
        cameraParameters.setPreviewSize(_width, _height);
        cameraParameters.setPictureFormat(ImageFormat.JPEG);

    }

    /**
     * Rotates the bitmap field by the same preview-orientation rule as onLineFaceDetect.
     */
    private void rotateBitmap() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);

        int mparts = mCameraManager.getPreviewOrientation();

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera the orientation is turned by 180 degrees: 90 becomes 270, 270
            // becomes 90, and 180 becomes 360, which matches no case below and so leaves the
            // bitmap unrotated.
            if (mDisplayRotation % 180 == 0) {
                if (mparts + 180 > 360) {
                    mparts = mparts - 180;
                } else {
                    mparts = mparts + 180;
                }
            }
        }

        switch (mparts) {
            case 90:
                bitmap = ImageUtils2.rotate(bitmap, 90);
                break;
            case 180:
                bitmap = ImageUtils2.rotate(bitmap, 180);
                break;
            case 270:
                bitmap = ImageUtils2.rotate(bitmap, 270);
                break;
        }
    }

    /*****************************************
     * 在线检测人脸方法
     *****************************************/
    private void onLineFaceDetect(byte[] data) {
        try {
            Log.i(TAG, "onLineFaceDetect is running");

            // With 1280 x 720 and a 240 sample width: Scale = 0.5625 and sampleHeight = (int)
            // 135.0 = 135, so the detection bitmap is 240 x 135.
            float Scale = (float) previewHeight / (float) previewWidth;
            int sampleWidth = prevSettingWidth;
            int sampleHeight = (int) (prevSettingWidth * Scale);

            // This bitmap only supplies the frame width and height for YuvImage; it is replaced by
            // the scaled bitmap further down.
            Bitmap bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.RGB_565);

            // The NV21 frame goes through a full-quality JPEG so BitmapFactory can decode it; a
            // failed compress is only logged, and decoding then proceeds on whatever was written.
            YuvImage image = new YuvImage(data, ImageFormat.NV21, bitmap.getWidth(), bitmap.getHeight(), null);
            Rect mRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!image.compressToJpeg(mRect, 100, out)) {
                Log.e("CreateBitmap", "compressToJpeg failed");
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // FaceDetector accepts only RGB_565 bitmaps, so decoding and scaling keep that format.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            ByteArrayInputStream inputStream = new ByteArrayInputStream(out.toByteArray());
            Bitmap bitmapOrigin = BitmapFactory.decodeStream(inputStream, null, options);
            // bitmapOrigin keeps full resolution for cropFace, while the small copy keeps
            // detection fast.
            bitmap = Bitmap.createScaledBitmap(bitmapOrigin, sampleWidth, sampleHeight, false);
            out.close();
            inputStream.close();

            // The ratios map points found in the sample back to preview pixels: 1280 / 240 and 720
            // / 135 are both about 5.33.
            float xRatio = (float) previewWidth / (float) prevSettingWidth;
            float yRatio = (float) previewHeight / (float) sampleHeight;

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraManager.getCameraID(), info);

            int mparts = mCameraManager.getPreviewOrientation();

            // The same front-camera 180-degree turn as in rotateBitmap, applied to the detection
            // sample.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (mDisplayRotation % 180 == 0) {
                    if (mparts + 180 > 360) {
                        mparts = mparts - 180;
                    } else {
                        mparts = mparts + 180;
                    }
                }
            }

            // Rotations of 90 and 270 swap the sample's axes, so the ratios are swapped too (720 /
            // 135 across, 1280 / 240 down); 180 keeps the original ratios.
            switch (mparts) {
                case 90:
                    bitmap = ImageUtils2.rotate(bitmap, 90);
                    xRatio = (float) previewHeight / bitmap.getWidth();
                    yRatio = (float) previewWidth / bitmap.getHeight();
                    break;
                case 180:
                    bitmap = ImageUtils2.rotate(bitmap, 180);
                    break;
                case 270:
                    bitmap = ImageUtils2.rotate(bitmap, 270);
                    xRatio = (float) previewHeight / (float) sampleHeight;
                    yRatio = (float) previewWidth / (float) prevSettingWidth;
                    break;
            }

            // FaceDetector needs an even width; after a 90-degree turn the 135 x 240 sample
            // becomes 136 x 240 here.
            if (1 == bitmap.getWidth() % 2) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + 1, bitmap.getHeight(), false);
            }

            fdet = new FaceDetector(bitmap.getWidth(),
                    bitmap.getHeight(), MAX_FACE);
            FaceDetector.Face[] fullResults = new FaceDetector.Face[MAX_FACE];
            fdet.findFaces(bitmap, fullResults);

            // No face in the sample: the wait state is shown and the method returns without any
            // network call.
            if (fullResults[0] == null) {
                handler.sendEmptyMessage(MSG_WAIT);
                return;
            } else {
                for (int i = 0; i < MAX_FACE; i++) {
                    if (fullResults[i] != null) {
                        PointF mid = new PointF();
                        fullResults[i].getMidPoint(mid);

                        // The eye midpoint and eye distance are scaled from sample to preview
                        // coordinates; the eye distance uses xRatio only.
                        mid.x *= xRatio;
                        mid.y *= yRatio;

                        float eyesDis = fullResults[i].eyesDistance() * xRatio;
                        float confidence = fullResults[i].confidence();
                        float pose = fullResults[i].pose(FaceDetector.Face.EULER_Y);
                        int fid = Id;

                        //算法需求，重新设置的眼间距
                        float eyesDis2 = eyesDis * 1.2f;
                        //算法需求，重新设置framerect的各参数值
                        Rect rect = new Rect((int) (mid.x - eyesDis2), (int) (mid.y - eyesDis * 0.55f),
                                (int) (mid.x + eyesDis2), (int) (mid.y + eyesDis * 1.85f));
                        Log.d(TAG, "人脸的坐标：" + mid.y);
                        // The estimated face box is 2.4 eye distances both wide (1.2 each side)
                        // and tall (0.55 up, 1.85 down). With eyesDis = 50 the box is 120 x 120 =
                        // 14,400, above the 10,000 minimum, so the face is used.
                        if (rect.height() * rect.width() > FACE_MIN_SIZE) {

                            for (int j = 0; j < MAX_FACE; j++) {
                                float left_f, top_f, right_f, bottom_f;
                                float eyesDis_pre = faces_previous[j].eyesDistance();
                                PointF mid_pre = new PointF();
                                faces_previous[j].getMidPoint(mid_pre);

                                // The matching box around the previous face is wider: 3 eye
                                // distances across and from 1.15 above to 1.85 below the previous
                                // midpoint.
                                float eyesDistanceX = eyesDis_pre * 1.5f;

                                left_f = mid_pre.x - eyesDistanceX;  //left
                                top_f = mid_pre.y - eyesDis_pre * 1.15f; //top
                                right_f = mid_pre.x + eyesDistanceX;  //right
                                bottom_f = mid_pre.y + eyesDis_pre * 1.85f;

                                // 一秒内在上一张人脸框内的视为同一张人脸
                                RectF framRect = new RectF(left_f, top_f, right_f, bottom_f);
                                // A face whose midpoint falls in the previous box within 1000 ms
                                // of it keeps the previous id; otherwise fid stays at Id.
                                if (framRect.contains(mid.x, mid.y) && ((System.currentTimeMillis() - faces_previous[j].getTime()) < 1000)) {
                                    Log.d(TAG, "包装face.......");
                                    fid = faces_previous[j].getId();

                                    break;
                                }
                            }
                            // Only an unmatched face uses up a new id, so ids stay stable while
                            // the same face remains in view.
                            if (fid == Id) {
                                Id++;
                            }

                            faces[i].setFace(fid, mid, eyesDis,
                                    confidence, pose, System.currentTimeMillis());
                            // The current face is copied into the previous slot for the next
                            // frame's match.
                            faces_previous[i].set(faces[i].getId(), faces[i]
                                            .getMidEye(), faces[i].eyesDistance(),
                                    faces[i].getConfidence(), faces[i].getPose(), faces[i].getTime());
                            float facewidth = getResources().getDimension(R.dimen.verify_frame_with);
                            float faceheight = getResources().getDimension(R.dimen.verify_frame_height);
                            float faceTop = getResources().getDimension(R.dimen.verify_top);
                            // The crop is taken from the full-resolution decode, using the
                            // preview-scale face position, the orientation and the frame dimens.
                            Bitmap faceBitmap = ImageUtils2.cropFace(faces[i], bitmapOrigin, mparts, (int) facewidth, (int) faceheight, (int) faceTop);
                            if (faceBitmap != null) {
                                int width = previewWidth;
                                int height = previewHeight;
                                // LAN PC mode sends a copy of the whole raw NV21 frame; the remote
                                // API mode sends the compressed crop instead.
                                byte[] preData = facePc ? data.clone() : BitmapUtils.compressImage2(faceBitmap);
                                String baseDecode = convertBitmapBase64(faceBitmap);
                                // All three bitmaps are recycled before the network call, so none
                                // of them may be used after this line.
                                releaseBitmap(faceBitmap, bitmap, bitmapOrigin);
                                // Runs synchronously on this detection thread; the sign-in result
                                // reaches the UI only through handler messages.
                                checkingImageAndSignTask(baseDecode, preData, width, height);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String convertBitmapBase64(Bitmap bitmap) {
        byte[] imageBytes = BitmapUtils.compressImage2(bitmap);
        // Base64.DEFAULT breaks the output into lines, so the server receives the string with
        // those line breaks.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Skips null and already-recycled bitmaps, so passing a bitmap twice is harmless.
     */
    private void releaseBitmap(Bitmap... bitmaps) {
        if (bitmaps != null && bitmaps.length > 0) {

            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        System.gc();
    }

    /**
     * Calls the remote identification API synchronously and returns the person_id of the first
     * candidate at or above the threshold, in list order rather than by highest score. A timeout
     * gives "code:-100"; other failures give null. On a low score, empty list or non-zero code it
     * sends MSG_NOT_MATCH and schedules the resume itself.
     */
    private String requestCallTencet(String imageBase64Decode) {
        Call<Object> checkingImage = TXCheckAPI.checkingImage(imageBase64Decode, MyApp.getInstance().CurrentEventId);
        Response<Object> execute;
        try {
            execute = checkingImage.execute();
            if (execute != null && execute.body() != null) {
                JSONObject mainObj = new JSONObject(new Gson().toJson(execute.body()));
                // The body is turned back into JSON text with Gson so that the code and data
                // fields can be read with org.json.
                if (mainObj.optInt("code") == 0) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    String candidates = dataObj.optString("candidates");
                    List<CandidatesBean> candidatesList = new Gson().fromJson(candidates, new TypeToken<List<CandidatesBean>>() {
                    }.getType());
                    if (candidatesList != null && candidatesList.size() != 0) {

                        // FaceSimilarityRate replaces the default of 80 only when it is non-zero.
                        int score = FACE_MIN_SCORE;
                        if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.FaceSimilarityRate != 0) {
                            score = mobileFaceScreenSeting.FaceSimilarityRate;
                        }

                        CandidatesBean maxscoreVO = null;
                        for (CandidatesBean vo : candidatesList) {
                            if (vo.confidence >= score) {
                                maxscoreVO = vo;
                                break;
                            }
                        }
                        if (maxscoreVO == null) {
                            handler.sendEmptyMessage(MSG_NOT_MATCH);
                            postDelayedMsg();
                            return null;
                        }
                        return maxscoreVO.person_id;
                    } else {
                        handler.sendEmptyMessage(MSG_NOT_MATCH);
                        postDelayedMsg();
                    }
                } else {
                    handler.sendEmptyMessage(MSG_NOT_MATCH);
                    postDelayedMsg();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only timeouts become the network sentinel; every other exception falls through to
            // null.
            if (e instanceof SocketTimeoutException) {
                return "code:-100";
            }
        } finally {
            // Cancelling in finally means no call is left in flight, whichever branch returned.
            TXCheckAPI.cancelAllCall();
        }
        return null;
    }

    /**
     * Extracts a feature from the raw frame and asks the LAN PC to match it. Returns a person id,
     * null when nothing matches, or "code:-100" for a missing body or any exception.
     */
    private String requestCallPC(byte[] data, int width, int height) {
        handler.sendEmptyMessage(MSG_SCANING);
        String feature = FaceServer.getInstance().extractFaceFeature(this, data, width, height, "");
        double sim = FACE_MIN_SCORE;
        if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.FaceSimilarityRate != 0) {
            sim = mobileFaceScreenSeting.FaceSimilarityRate;
        }
        // The server takes the threshold as a fraction: the default of 80 becomes 0.8.
        double score = sim / 100;

        Call<WarpedResult<FaceIdentifyResult>> checkingImage = TXCheckAPI.checkingImageByWlanPC(feature, MyApp.getInstance().CurrentEventId, score);
        Response<WarpedResult<FaceIdentifyResult>> execute;
        try {
            execute = checkingImage.execute();
            if (execute == null || execute.body() == null) {
                return "code:-100";
            }

            WarpedResult<FaceIdentifyResult> body = execute.body();
            if (body == null || !body.getIsSuccessed()) {
                return null;
            }
            FaceIdentifyResult data2 = body.getData();
            if (data2 == null) {
                return null;
            }
            List<Candidate> candidates = data2.getCandidates();
            if (candidates == null || candidates.size() <= 0) {
                return null;
            }

            Candidate maxscoreVO = null;
            for (Candidate vo : candidates) {
                // Candidate confidence is a fraction, so it is scaled to a percentage first: 0.83
                // becomes 83, which passes a threshold of 80; the first candidate to pass wins.
                if (vo.getConfidence() * 100 >= sim) {
                    maxscoreVO = vo;
                    break;
                }
            }
            if (maxscoreVO == null) {
                return null;
            }
            return maxscoreVO.getPersonId();
        } catch (Exception e) {
            e.printStackTrace();
            return "code:-100";
        } finally {
            TXCheckAPI.cancelAllCall();
        }
    }

    /**
     * 检测人脸后签到
     */
    private void checkingImageAndSignTask(String imageBase64Decode, byte[] data, int width, int height) {
        // Marks that identification was attempted, so FaceDetectTask.onPostExecute waits the
        // configured delay instead of 500 ms.
        isInit = false;
        // Both paths use the same sentinel strings, mapped to messages below, so a new failure
        // code needs a matching branch here.
        String personId = facePc ? requestCallPC(data, width, height) : requestCallTencetV2(imageBase64Decode);
        if ("code:-200".equals(personId)) {
            handler.sendEmptyMessage(MSG_LIVE_ERR);
            postDelayedMsg();
            return;
        }
        if ("code:-100".equals(personId)) {
            handler.sendEmptyMessage(MSG_NETWORK_ERR);
            postDelayedMsg();
            return;
        }
        if (personId == null) {
            handler.sendEmptyMessage(MSG_NOT_MATCH);
            postDelayedMsg();
            return;
        }


        // The sign-in is sent synchronously on this detection thread to the WLAN or the normal
        // API, depending on the app mode.
        UserListResult signInResult = null;
        if (MyApp.getInstance().isWlanMode) {
            signInResult = MyApp.getInstance().wlanApi.SignInByCodeHandler(MyApp.getInstance().CurrentEventId, MyApp.getInstance().CurrentSpotId, MyApp.getInstance().CurrentSpotCounting, personId);
        } else {
            signInResult = MyApp.getInstance().Api.SignInByCodeHandler(MyApp.getInstance().CurrentEventId, MyApp.getInstance().CurrentSpotId, MyApp.getInstance().CurrentSpotCounting, personId);
        }
        if (signInResult == null) {
            handler.sendEmptyMessage(MSG_NOT_DATA);
            postDelayedMsg();
            return;
        }

        // A rejected sign-in is shown as not recognised rather than not allowed.
        if (!signInResult.success) {
            handler.sendEmptyMessage(MSG_NOT_MATCH);
            postDelayedMsg();
            return;
        }

        EventUser entity = signInResult.data.get(0);

        if (entity == null) {
            handler.sendEmptyMessage(MSG_NOT_ALLOW);
            postDelayedMsg();
            return;
        }

        // WLAN mode checks CanScan; the normal API uses ShouldScan.
        if (MyApp.getInstance().isWlanMode) {
            if (!signInResult.CanScan) {
                handler.sendEmptyMessage(MSG_NOT_ALLOW);
                postDelayedMsg();
                return;
            }
        } else {
            if (!signInResult.ShouldScan) {
                handler.sendEmptyMessage(MSG_NOT_ALLOW);
                postDelayedMsg();
                return;
            }
        }

        // Posted to the main thread before the success message below, so the texts are set before
        // the success panel appears.
        runOnUiThread(() -> {
            if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.IsEnableSignInSuccessCustomField) {
                if (SignInFieldList != null) {
                    int size = SignInFieldList.size();
                    // Fills one line per configured field, up to three; an empty list leaves the
                    // previous texts unchanged.
                    if (size == 1) {
                        String str1 = EventUser.convert(entity, SignInFieldList.get(0));
                        if (tvSuccessContent != null)
                            tvSuccessContent.setText(str1);
                        if (tvSuccessContent1 != null) {
                            tvSuccessContent1.setVisibility(View.GONE);
                        }
                        if (tvSuccessContent2 != null) {
                            tvSuccessContent2.setVisibility(View.GONE);
                        }
                    } else if (size == 2) {
                        String str1 = EventUser.convert(entity, SignInFieldList.get(0));
                        if (tvSuccessContent != null)
                            tvSuccessContent.setText(str1);
                        String str2 = EventUser.convert(entity, SignInFieldList.get(1));
                        if (tvSuccessContent1 != null) {
                            tvSuccessContent1.setVisibility(View.VISIBLE);
                            tvSuccessContent1.setText(str2);
                        }
                        if (tvSuccessContent2 != null) {
                            tvSuccessContent2.setVisibility(View.GONE);
                        }
                    } else if (size >= 3) {
                        String str1 = EventUser.convert(entity, SignInFieldList.get(0));
                        if (tvSuccessContent != null)
                            tvSuccessContent.setText(str1);
                        String str2 = EventUser.convert(entity, SignInFieldList.get(1));
                        if (tvSuccessContent1 != null) {
                            tvSuccessContent1.setVisibility(View.VISIBLE);
                            tvSuccessContent1.setText(str2);
                        }
                        String str3;
                        str3 = EventUser.convert(entity, SignInFieldList.get(2));
                        if (tvSuccessContent2 != null) {
                            tvSuccessContent2.setVisibility(View.VISIBLE);
                            tvSuccessContent2.setText(str3);
                        }
                    }
                }
            } else {
                // Without custom fields, only the real name is shown.
                if (tvSuccessContent != null)
                    tvSuccessContent.setText(entity.RealName);
                if (tvSuccessContent1 != null) {
                    tvSuccessContent1.setVisibility(View.GONE);
                }
                if (tvSuccessContent2 != null) {
                    tvSuccessContent2.setVisibility(View.GONE);
                }
            }
        });

        Log.d(TAG, "签到成功显示参会人信息...");
        // IsRepeat selects the orange repeat title instead of the success title.
        handler.sendEmptyMessage(signInResult.IsRepeat ? MSG_REPEAT : MSG_SUCCESS);
        //识别成功通行
        mDevicePassManager.pass(entity.JoinId);

        //播放语音
        speak(entity, currentSpot);
        // Schedules the resume after the configured delay.
        postDelayedMsg();
    }

    /**
     * 延时后恢复识别
     */
    public void postDelayedMsg() {
        // Clears rfidworking after SignInSuccessDelayedSeconds; 3 gives 3000 ms, and fractions of
        // a millisecond are dropped by the cast.
        handler.postDelayed(() -> rfidworking = false, (long) (mobileFaceScreenSeting.SignInSuccessDelayedSeconds * 1000));
    }

    /**
     * Runs an optional liveness check on the crop, then identification. Returns a person id; null
     * for no match; "code:-200" for a liveness failure or any liveness error other than a network
     * failure; or "code:-100" for a network failure.
     */
    private String requestCallTencetV2(String imageBase64Decode) {
        int faceRate = FACE_MIN_SCORE;
        if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.IsEnableFaceStaticLivingBodyDetection) {
            try {
                handler.sendEmptyMessage(MSG_LIVEING);
                // The liveness threshold is FaceStaticLivingBodyRate, or 80 when it is 0; a lower
                // liveness score returns "code:-200".
                faceRate = mobileFaceScreenSeting.FaceStaticLivingBodyRate != 0 ? mobileFaceScreenSeting.FaceStaticLivingBodyRate : FACE_MIN_SCORE;
                if (TXCheckAPI.detectLiveFaceImage(imageBase64Decode, MyApp.getInstance().CurrentEventId) < faceRate) {
                    return "code:-200";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // SocketTimeoutException is an IOException, so timeouts count as network failures
                // here.
                if (e instanceof IOException) {
                    return "code:-100";
                }
                return "code:-200";
            }
        }

        handler.sendEmptyMessage(MSG_SCANING);
        long start = System.currentTimeMillis();
        Call<TcApiResponse<FaceResponse>> checkingImage = TXCheckAPI.checkingImageV2(imageBase64Decode, MyApp.getInstance().CurrentEventId);
        Response<TcApiResponse<FaceResponse>> execute;
        try {
            long startTime = System.currentTimeMillis();
            Log.d(TAG, "---->>>网络请求：" + (startTime - start) + "毫秒");
            execute = checkingImage.execute();
            long endTime = System.currentTimeMillis();
            Log.d(TAG, "---->>>网络请求1111：" + (endTime - startTime) + "毫秒");
            if (execute != null && execute.body() != null) {
                TcApiResponse<FaceResponse> response = execute.body();
                FaceResponse face = response.getResponse();
                com.belredex.qiandao.model.Error error = face.getError();
                // Any error code in the API response is treated as no match.
                if (error != null && error.getCode() != null) {
                    return null;
                }
                List<com.belredex.qiandao.model.Result> listResult = face.getResults();
                if (listResult != null && listResult.size() > 0) {

                    int score = FACE_MIN_SCORE;
                    if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.FaceSimilarityRate != 0) {
                        score = mobileFaceScreenSeting.FaceSimilarityRate;
                    }

                    // Results are checked in order; a result with no candidates ends the search
                    // with null, even if later results have some.
                    for (int x = 0; x < listResult.size(); x++) {
                        com.belredex.qiandao.model.Result resultVO = listResult.get(x);
                        List<com.belredex.qiandao.model.Candidate> candidates = resultVO.getCandidates();
                        if (candidates == null || candidates.size() <= 0) {
                            return null;
                        }

                        for (int i = 0; i < candidates.size(); i++) {
                            com.belredex.qiandao.model.Candidate candidate = candidates.get(i);
                            // The score is truncated before comparing, so 79.9 becomes 79 and
                            // fails a threshold of 80.
                            int scoreItem = (int) candidate.getScore();
                            String mPersonId = candidate.getPersonId();
                            if (scoreItem >= score) {
                                // Ids that contain "_" have the "<eventId>_" prefix removed: with
                                // event 12, "12_345" becomes "345". An underscore id with any
                                // other prefix is returned unchanged.
                                if (mPersonId.contains("_")) {
                                    mPersonId = mPersonId.replace(MyApp.getInstance().CurrentEventId + "_", "");
                                    return mPersonId;
                                } else {
                                    return mPersonId;
                                }
                            }
                        }
                    }
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network failures give "code:-100"; any other exception falls through to null, which
            // is treated as no match.
            if (e instanceof IOException) {
                return "code:-100";
            }
        } finally {
            TXCheckAPI.cancelAllCall();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The card reader service runs only while the activity is in the foreground, stopped again
        // in onPause.
        startService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopService();
    }

    //启动读卡服务
    private void startService() {
        // The service is addressed by explicit class, so only CardReaderFaceService is started.
        Intent intent = new Intent();
        intent.setClass(this, CardReaderFaceService.class);
        startService(intent);
    }

    //停止读卡服务
    private void stopService() {
        Intent intent = new Intent();
        intent.setClass(this, CardReaderFaceService.class);
        stopService(intent);
    }

    /**
     * EventBus 事件：2035 按编码签到，2036 提示响应内容
     */
    @Subscribe
    public void onEventMainThread(final EventBusEntry entry) {
        // @Subscribe without a thread mode delivers on the posting thread, so both branches switch
        // to the UI thread. 2035 signs in with the given code, 2036 shows its text as a toast, and
        // other types are ignored.
        if (entry.type == 2035) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DoSignIn(entry.mStr);
                }
            });
        } else if (entry.type == 2036) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(FaceCaptureActivityV5.this, "响应：" + entry.mStr);
                }
            });

        }
    }

    /**
     * The layout inflated in onCreate; it must contain every id bound by the view binder.
     */
    public int getLayoutId() {
        return R.layout.activity_verifyv4;
    }

    /**
     * Required by the base class; inventory callbacks are ignored on this screen.
     */
    @Override
    public void onInventory(String s) {
    }

    /**
     * Loads the screen settings on its own thread pool; the handler reads mobileFaceScreenSeting
     * on the main thread, so until this finishes it sees the default instance.
     */
    private class GetScreenSetingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            //先从接口获取人脸配置，取不到时读取缓存
            MobileFaceScreenSeting seting = MyApp.getInstance().Api.getFaceOpti();
            // The cached JSON under "face_screen_setting" is used only when the API returned null.
            String face_screen_setting = PrefDef.get("face_screen_setting", null);
            if (seting == null && face_screen_setting != null) {
                seting = new Gson().fromJson(face_screen_setting, MobileFaceScreenSeting.class);
            }
            // When both the API and the cache give nothing, the existing default instance is kept.
            if (seting != null) {
                mobileFaceScreenSeting = seting;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //没有配置时使用默认配置
            if (mobileFaceScreenSeting == null) {
                // Only reached if the field is null.
                mobileFaceScreenSeting = new MobileFaceScreenSeting();
            }
        }

    }

    /**
     * Signs in the person id produced from a card or typed code; doInBackground makes the API call
     * and onPostExecute maps the result to handler messages on the main thread.
     */
    private class GetEventUserTask extends AsyncTask<Void, Void, UserListResult> {
        long eventId;
        CandidatesBean mCandidatesBean;

        public GetEventUserTask(long eventId, CandidatesBean candidatesBean) {
            this.eventId = eventId;
            mCandidatesBean = candidatesBean;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected UserListResult doInBackground(Void... params) {
            // The same sign-in call as the face path, chosen by WLAN mode.
            UserListResult signInResult = null;
            if (MyApp.getInstance().isWlanMode) {
                signInResult = MyApp.getInstance().wlanApi.SignInByCodeHandler(eventId, MyApp.getInstance().CurrentSpotId, MyApp.getInstance().CurrentSpotCounting, mCandidatesBean.person_id);
            } else {
                signInResult = MyApp.getInstance().Api.SignInByCodeHandler(eventId, MyApp.getInstance().CurrentSpotId, MyApp.getInstance().CurrentSpotCounting, mCandidatesBean.person_id);
            }

            return signInResult;
        }

        @Override
        protected void onPostExecute(UserListResult signInResult) {
            // The input is cleared again on completion, so codes typed during the request are
            // discarded too.
            if (editCode != null)
                editCode.setText("");
            // Checks run in this order: no result, no user, scanning not allowed, then failure;
            // only the first one that fails is shown.
            if (signInResult == null) {
                handler.sendEmptyMessage(MSG_NOT_DATA);
                postDelayedMsg();
                return;
            }
            if (signInResult.data == null || signInResult.data.size() <= 0) {
                handler.sendEmptyMessage(MSG_RFID_NOT_MATCH);
                postDelayedMsg();
                return;
            }
            EventUser user = signInResult.data.get(0);
            if (user == null) {
                handler.sendEmptyMessage(MSG_RFID_NOT_MATCH);
                postDelayedMsg();
                return;
            }
            // ShouldScan is checked here in both modes, and before success, so a disallowed user
            // shows not-allowed even when the sign-in failed.
            if (!signInResult.ShouldScan) {
                handler.sendEmptyMessage(MSG_NOT_ALLOW);
                postDelayedMsg();
                return;
            }
            if (!signInResult.success) {
                handler.sendEmptyMessage(MSG_RFID_NOT_MATCH);
                postDelayedMsg();
                return;
            }
            if (tvSuccessContent != null)
                tvSuccessContent.setText(user.RealName);
            Log.d(TAG, "签到成功显示参会人信息...");
            // Success shows only the real name, not the custom field lines of the face path, then
            // triggers the pass device and schedules the resume.
            handler.sendEmptyMessage(signInResult.IsRepeat ? MSG_REPEAT : MSG_SUCCESS);
            //识别成功通行
            mDevicePassManager.pass(user.JoinId);
            postDelayedMsg();
        }
    }
}
