/*
 * Runs a face-recognition sign-in screen. Each camera preview frame goes to a background task that
 * finds one face with the platform FaceDetector and crops it. The crop is sent for identification
 * either as a base64 image to a remote service or, in PC mode, as a locally extracted feature to a
 * LAN endpoint. A matched person id is signed in through the event API, and each outcome becomes a
 * handler message that switches the panel between waiting, scanning, success and failure. Only one
 * detection runs at a time, and the single preview buffer goes back to the camera only after it
 * ends.
 */
package com.belredex.qiandao;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.belredex.entry.Candidate;
import com.belredex.entry.CandidatesBean;
import com.belredex.entry.EventAdminRole;
import com.belredex.entry.EventUser;
import com.belredex.entry.FaceIdentifyResult;
import com.belredex.entry.FaceResult;
import com.belredex.entry.MobileFaceScreenSeting;
import com.belredex.entry.Spot;
import com.belredex.entry.UserListResult;
import com.belredex.entry.WarpedResult;
import com.belredex.net.HttpHelper;
import com.belredex.net.HyParameter;
import com.belredex.net.PrefDef;
import com.belredex.net.WlanPrefDef;
import com.belredex.qiandao.faceserver.FaceServer;
import com.belredex.qiandao.facev3.QRCodeView;
import com.belredex.qiandao.id700.face.CameraManager;
import android.util.Size;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.txsign.TXCheckAPI;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.BitmapUtils;
import com.belredex.utils.CameraErrorCallback;
import com.belredex.utils.ImageUtils2;
import com.belredex.utils.SettingTools;
import com.belredex.utils.Util;
import com.belredex.utils.XToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * SurfaceHolder.Callback ties the camera's lifetime to the preview surface. Camera.PreviewCallback
 * delivers the frames that start each detection task.
 */
public class FaceCaptureActivityV3 extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "FaceCaptureActivityV3";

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
    @Bind(R.id.tv_fail_content)
    TextView tvFailContent;
    @Bind(R.id.qiehuan)
    ImageView qiehuan;
    /**
     * faces holds the face found in the current frame, and faces_previous holds the one from the
     * last accepted frame. Both have length MAX_FACE and are filled with empty objects in
     * initData, so the tracking loop can read every slot before any face has been seen.
     */
    private FaceResult[] faces, faces_previous;
    private final CameraErrorCallback mErrorCallback = new CameraErrorCallback();
    private Camera mCamera;
    private String personId;
    /**
     * Time in milliseconds when personId was last accepted. Together with personId, it lets the
     * recognition tasks drop the same person if they come again within
     * SignInSuccessDelayedSeconds.
     */
    private long persiontime;
    /**
     * When true, the screen uses local feature extraction plus LAN matching (requestCallPC)
     * instead of the remote image service. It is read once from the intent extra "face_pc" and
     * also decides whether FaceServer is initialised and released.
     */
    private boolean facePc;
    private int cameraId = 0;
    /**
     * Cleared by the handler's failure branches, by GetEventUserTask when sign-in ends, and by
     * OnlinePrintTask after printing.
     */
    private boolean isThreadWorking = false;
    private FaceDetector fdet;
    /**
     * FaceDetector is asked for at most this many faces, and both tracking arrays have this
     * length. Each face that passes the size check sends its own crop for recognition.
     */
    private final static int MAX_FACE = 1;
    /**
     * Next tracking id to hand out. A detected face that matches no recent previous face takes
     * this value, and then the counter advances.
     */
    private int Id = 0;
    /**
     * Reduced size the frame is scaled to before detection, chosen in setOptimalPreviewSize. Only
     * the width is used for scaling; the height used is derived from the aspect ratio in
     * onLineFaceDetect.
     */
    private int prevSettingWidth;
    private int prevSettingHeight;
    /**
     * Full frame size, copied from _width/_height. It maps detector coordinates back to preview
     * pixels and is passed to feature extraction as the raw frame size.
     */
    private int previewWidth;
    private int previewHeight;
    private int mDisplayOrientation;
    private int mDisplayRotation;
    private int numberOfCameras;
    /**
     * Used as the threshold when the settings' FaceSimilarityRate is 0. Scores are on a 0–100
     * scale, and the PC path divides the value by 100 for the request.
     */
    private final static int FACE_MIN_SCORE = 80;//人脸识别识别成功的最低分数

    /**
     * Compared with the area of the face box built in onLineFaceDetect. That box is 2.4 × the eye
     * distance in both width and height, so the eye distance must exceed about 41.7 preview pixels
     * (2.4 × 41.7 ≈ 100).
     */
    private final static int FACE_MIN_SIZE = 100 * 100;//人脸的最小尺寸 为了获取到的人脸 更好比对

    /**
     * Panel states passed to identificationStatus: waiting before a face, scanning, success and
     * failure.
     */
    private final static int FACE_BEFOR = 1;
    private final static int FACE_ING = 2;
    private final static int FACE_SUCCESS = 3;
    private final static int FACE_ERROR = 4;

    //颜色块部分
    @Bind(R.id.linear_identify_normal)
    View beforNormalPannel;
    @Bind(R.id.bgFrame)
    ImageView mBgFrame;
    @Bind(R.id.cameraSurface)
    SurfaceView mSurfaceView;
    @Bind(R.id.verityv2_bg)
    ImageView verityv2bg;
    @Bind(R.id.img_back)
    TextView imgBack;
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
    @Bind(R.id.tv_normal_content)
    TextView tvNormalContent;
    @Bind(R.id.tv_facing)
    TextView tvFacing;

    ProgressDialog mProgressDialog;

    private byte[] mPreviewBuffer;

    private String BUNDLE_CAMERA_ID = "camera";
    /**
     * Last panel state set by the handler's result branches. MSG_WAIT and MSG_SCANING leave it
     * unchanged.
     */
    int PreviewStatus = FACE_BEFOR;
    /**
     * The most recent detection task. onPreviewFrame checks its status, so frames that arrive
     * while it is running are dropped.
     */
    FaceDetectTask mFaceDetectTask;
    /**
     * Starts as a default instance, so thresholds, titles and delays have values before
     * GetScreenSetingTask replaces it.
     */
    MobileFaceScreenSeting mobileFaceScreenSeting = new MobileFaceScreenSeting();

    /**
     * 当签到成功处理结束后  是否可以继续识别   判断是否有请求接口和不识别状态
     */
    boolean isCheckIdent = true;
    /*
     * 是否进来第一次识别人脸。
     * */
    private boolean isInit = true;

    //识别失败次数
    int faceFailCount = 0;

    private HashMap<Integer, Integer> facesCount = new HashMap<>();

    /**
     * Shows one of four panels for the given state: the waiting panel, the scan rectangle, the
     * success panel or the failure panel. It also recolours the frame background: blue for waiting
     * and scanning, green for success, red for failure. The null guard covers messages handled
     * after ButterKnife.unbind has cleared the fields. It is called only from handler, so it runs
     * on the UI thread.
     */
    private void identificationStatus(int status) {
        if(null != codeview && null != verityv2bg && null != tvIdentifyBefore && null != linearIdentifing
                && null != linearIdentifySucceed && null != linearIdentifyFail){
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

            // The scan rectangle is visible only while scanning. Hiding it in every other state
            // also stops the animation loop below from restarting.
            if (status == FACE_ING) {
                codeview.setVisibility(View.VISIBLE);
                codeview.showScanRect();
            } else {
                codeview.setVisibility(View.GONE);
            }
            if (status == FACE_ING) {
                // isOverAnima is true only while no sweep is running, so repeated MSG_SCANING
                // messages do not restart an animation part-way through.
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
                            // The restart is posted to the main looper rather than made inside
                            // onAnimationEnd. The loop continues only while codeview is still
                            // bound and visible, which makes it end as soon as another state hides
                            // the rectangle.
                            new Handler().post(() -> {
                                if (null != ivAnim && null != codeview && codeview.getVisibility() == View.VISIBLE)
                                    ivAnim.startAnimation(translateAnimation);
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            } else {
                // Any state other than scanning stops the sweep and clears it from the view.
                ivAnim.clearAnimation();
            }
        }
    }

    CameraManager mCameraManager;

    //    动画部分
    private TranslateAnimation translateAnimation;

    /**
     * Built on the main thread along with the activity, so Handler() uses the main looper. Every
     * message, even one sent from a detection or network thread, is therefore handled where views
     * may be changed. Each result branch sets isCheckIdent and records a success or failure time
     * before switching the panel.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WAIT:
                    // A configured MustHaveFaceTitle replaces both waiting texts. With an empty or
                    // missing title, the existing texts stay, including the event title set in
                    // onCreate.
                    if(null != mobileFaceScreenSeting &&!TextUtils.isEmpty(mobileFaceScreenSeting.MustHaveFaceTitle)){
                        if(null != tvIdentifyBefore) {
                            tvIdentifyBefore.setText(mobileFaceScreenSeting.MustHaveFaceTitle);
                        }

                        if(null != beforNormalPannel){
                            beforNormalPannel.setVisibility(View.VISIBLE);
                        }
                        if(null != tvNormalContent){
                            tvNormalContent.setText(mobileFaceScreenSeting.MustHaveFaceTitle);
                        }
                    }
                    identificationStatus(FACE_BEFOR);
                    break;
                case MSG_SCANING:
                    if(null != mobileFaceScreenSeting && !TextUtils.isEmpty(mobileFaceScreenSeting.FaceIdentifyTitle)){
                        if(null != tvFacing){
                            tvFacing.setText(mobileFaceScreenSeting.FaceIdentifyTitle);
                        }
                    }
                    identificationStatus(FACE_ING);
                    break;
                // Success and repeat sign-ins are handled the same way. The name lines have
                // already been set, or queued ahead of this message, by the code that sent it.
                case MSG_SUCCESS:
                    isCheckIdent = true;
                    successTime = System.currentTimeMillis();
                    PreviewStatus = FACE_SUCCESS;
                    if(null != ivSuccessSmeil && null != tvSuccessContent){
                        tvSuccessContent.setTextColor(ContextCompat.getColor(FaceCaptureActivityV3.this, R.color.white));
                    }
                    identificationStatus(FACE_SUCCESS);
                    break;
                case MSG_REPEAT:
                    isCheckIdent = true;
                    successTime = System.currentTimeMillis();
                    PreviewStatus = FACE_SUCCESS;
                    if(null != ivSuccessSmeil && null != tvSuccessContent){
                        tvSuccessContent.setTextColor(ContextCompat.getColor(FaceCaptureActivityV3.this, R.color.white));
                    }
                    identificationStatus(FACE_SUCCESS);
                    break;
                case MSG_NOT_MATCH:
                    isCheckIdent = true;
                    isThreadWorking = false;
                    failTime = System.currentTimeMillis();
                    PreviewStatus = FACE_ERROR;
                    // Only no-match results increment faceFailCount. When it reaches
                    // IdentifyMaxErrorCount + 1, the max-error title is shown once and the count
                    // restarts. For example, with IdentifyMaxErrorCount = 3, the first three
                    // no-matches show SignInNotFindJoinTitle and the fourth shows
                    // IdentifyMaxErrorTitle.
                    faceFailCount++;
                    if(null != tvFailContent) {
                        if (faceFailCount == mobileFaceScreenSeting.IdentifyMaxErrorCount + 1) {
                            if(!TextUtils.isEmpty(mobileFaceScreenSeting.IdentifyMaxErrorTitle))
                                tvFailContent.setText(mobileFaceScreenSeting.IdentifyMaxErrorTitle);
                            faceFailCount = 0;
                        } else {
                            if(!TextUtils.isEmpty(mobileFaceScreenSeting.SignInNotFindJoinTitle))
                                tvFailContent.setText(mobileFaceScreenSeting.SignInNotFindJoinTitle);
                        }
                    }
                    identificationStatus(FACE_ERROR);
                    break;
                // Sent when a recognition reply cannot be parsed. It reuses the max-error title
                // and leaves faceFailCount unchanged.
                case MSG_ADMIN:
                    isCheckIdent = true;
                    isThreadWorking = false;
                    failTime = System.currentTimeMillis();
                    PreviewStatus = FACE_ERROR;
                    if(null != tvFailContent) {
                        tvFailContent.setText(mobileFaceScreenSeting.IdentifyMaxErrorTitle);
                    }
                    identificationStatus(FACE_ERROR);
                    break;
                // The failure branches differ only in the text they show. Each one releases
                // isThreadWorking and marks the panel as failed.
                case MSG_NETWORK_ERR:
                    isThreadWorking = false;
                    isCheckIdent = true;
                    failTime = System.currentTimeMillis();
                    PreviewStatus = FACE_ERROR;
                    if(null != tvFailContent) {
                        tvFailContent.setText(R.string.network_fail);
                    }
                    identificationStatus(FACE_ERROR);
                    break;
                case MSG_NOT_ALLOW:
                    isThreadWorking = false;
                    isCheckIdent = true;
                    failTime = System.currentTimeMillis();
                    PreviewStatus = FACE_ERROR;
                    if(null != tvFailContent) {
                        tvFailContent.setText(mobileFaceScreenSeting.SignInNotAllowTitle);
                    }
                    identificationStatus(FACE_ERROR);
                    break;
                case MSG_NOT_DATA:
                    isThreadWorking = false;
                    isCheckIdent = true;
                    failTime = System.currentTimeMillis();
                    PreviewStatus = FACE_ERROR;
                    if(null != tvFailContent) {
                        tvFailContent.setText(R.string.tips_getdataerror);
                    }
                    identificationStatus(FACE_ERROR);
                    break;
                // A bare message code 6 only releases the busy flag, without changing the panel.
                case 6:
                    isThreadWorking = false;
                    break;
            }
        }
    };

    /**
     * Spot passed in through the intent. Its SignInDisplayFieldName drives the success lines, and
     * its DesignId decides whether a badge is printed after sign-in.
     */
    Spot currentSpot;
    long spotid;
    boolean isOverAnima = true;

    /**
     * Codes 301 and 302 are sign-in successes, and the 40x codes are failures that handler maps to
     * different failure texts.
     */
    private static final int MSG_SUCCESS = 301;

    private static final int MSG_WAIT = 1;
    private static final int MSG_SCANING = 2;
    private static final int MSG_REPEAT = 302;
    private static final int MSG_NOT_MATCH = 401;
    private static final int MSG_ADMIN = 402;
    private static final int MSG_NETWORK_ERR = 403;
    private static final int MSG_NOT_ALLOW = 404;
    private static final int MSG_NOT_DATA = 405;
    private static final int MSG_RFID_NOT_MATCH = 406;



    // 预览宽高
    private int _width = 1280;
    /**
     * Fixed frame size used to interpret NV21 data in onLineFaceDetect. It is also the target
     * aspect ratio for choosing the preview size.
     */
    private int _height = 720;
    int count = 0;
    private ArrayList<Bitmap> facesBitmap = new ArrayList<>();
    /**
     * Last surface size reported by surfaceChanged.
     */
    int width;
    int height;

    SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        // The message is queued rather than handled now. The waiting panel and any configured
        // title are applied after onCreate returns, and may replace the event title set on the
        // next line.
        handler.sendEmptyMessage(MSG_WAIT);
        tvIdentifyBefore.setText(MyApp.getInstance().CurrentEventTitle);
        facePc = getIntent().getBooleanExtra("face_pc", false);

        mCameraManager = CameraManager.getInstance();
        // Computes the preview orientation for this display. onLineFaceDetect reads it back
        // through getPreviewOrientation to decide how to rotate each frame.
        mCameraManager.calculateCameraPreviewOrientation(this);

        // With no network, the user is offered a switch to the card scanner. Loading continues
        // either way.
        if(!AppNetworkInfo.isNetworkAvailable(this)){
            dialogMsg();
        }

        // A fresh cached pool runs the settings fetch apart from the serial AsyncTask executor,
        // which the tasks started with execute() share.
        ExecutorService executor = Executors.newCachedThreadPool();
        new GetScreenSetingTask().executeOnExecutor(executor);

        initData();
        // FaceServer is initialised only in PC mode and released under the same condition in
        // onDestroy.
        if (facePc) {
            //初始化人脸识别
            FaceServer.getInstance().init(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setFormat(ImageFormat.NV21);
    }



    /**
     * Shows a prompt that cannot be cancelled. dialog_ok only dismisses it and stays on this
     * screen. dialog_cancel opens CaptureActivity with showCardScan set and finishes this
     * activity.
     */
    private void dialogMsg() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(FaceCaptureActivityV3.this).inflate(R.layout.apply_show_phone_dialog_msg, null);
        Dialog dialog = new AlertDialog.Builder(FaceCaptureActivityV3.this).create();
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout is installed after show(), because AlertDialog builds its own window
        // content when it is first shown.
        dialog.getWindow().setContentView(layout);
        ((TextView)layout.findViewById(R.id.dialog_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView)layout.findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(FaceCaptureActivityV3.this, CaptureActivity.class);
                intent.putExtra("showCardScan", true);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Precondition: the intent must carry a non-null serializable "currentSpot", because its field
     * is read unconditionally; "spotid" defaults to 0. This method also prepares the scan
     * animation, the progress dialog and the tracking slots that onLineFaceDetect relies on.
     */
    private void initData() {
        tvIdentifyBefore.setText(MyApp.getInstance().CurrentEventTitle);
        Intent intent = getIntent();
        spotid = intent.getLongExtra("spotid", 0);
        currentSpot = (Spot) intent.getSerializableExtra("currentSpot");
        String pn = currentSpot.SignInDisplayFieldName;
        Log.d(TAG, String.valueOf(pn));
        // Parses the display-field setting into the list that fills up to three success lines in
        // checkingImageAndSignTask.
        SignInFieldList = Spot.DisplayFieldNameList(pn);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The camera switch control is hidden on one specific Build.MODEL value and shown
        // everywhere else.
        if (!"rk3288".equals(Build.MODEL)) {
            qiehuan.setVisibility(View.VISIBLE);
        } else {
            qiehuan.setVisibility(View.GONE);
        }
        // Toggles between the front and back camera, then re-attaches the surface and the preview
        // buffer before restarting preview. Any exception is only printed, leaving the camera in
        // whatever state the switch reached.
        qiehuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int cameraId = mCameraManager.getCameraID();
                    if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        mCameraManager.switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                    } else {
                        mCameraManager.switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    }

                    mCameraManager.setPreviewSurface(holder);
                    mCameraManager.setPreviewCallbackWithBuffer(FaceCaptureActivityV3.this, mPreviewBuffer);
                    mCameraManager.startPreview();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Horizontal sweep from 0 to the sum of the two width dimensions, lasting 1500 ms.
        // identificationStatus starts it and loops it while scanning.
        translateAnimation = new TranslateAnimation(0, getResources().getDimension(R.dimen.verityv2_anim_with) + getResources().getDimension(R.dimen.verityv2_anim_with2), 0, 0);
        translateAnimation.setDuration(1500);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        // Every slot gets an empty FaceResult, so faces_previous can be read before any face has
        // been tracked.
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

    @Override
    protected void onPause() {
        super.onPause();
        mCameraManager.releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getEventUserTask != null) {
            getEventUserTask.cancel(true);
        }
        if (checkImageData2Task != null) {
            checkImageData2Task.cancel(true);
        }

        if (checkImageData2TaskPC != null) {
            checkImageData2TaskPC.cancel(true);
        }

        ButterKnife.unbind(this);
        TXCheckAPI.cancelAllCall();
        mCameraManager.releaseCamera();

        if (facePc) {
            FaceServer.getInstance().unInit();
        }
    }


    @Override
    public void onInventory(String id) {
    }

    public int getLayoutId() {
        return R.layout.activity_verifyv3;
    }

    GetEventUserTask getEventUserTask;
    CheckImageData2Task checkImageData2Task;
    CheckImageData2TaskPC checkImageData2TaskPC;


    long successTime;
    long failTime;
    List<String> SignInFieldList = null;


    private class GetScreenSetingTask extends AsyncTask<Void, Void, Void> {
        /**
         * Fetches the screen settings in the background. If the API returns null, it falls back to
         * the JSON cached in prefs under "face_screen_setting".
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            mobileFaceScreenSeting = MyApp.getInstance().Api.getFaceOpti();
            String screen_data = PrefDef.get("face_screen_setting", null);
            if (mobileFaceScreenSeting == null && screen_data != null) {
                mobileFaceScreenSeting = new Gson().fromJson(screen_data, MobileFaceScreenSeting.class);
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Makes sure the settings object is non-null after loading. FaceDetectTask and the
            // MSG_NOT_MATCH branch read its fields without their own null checks.
            if (null == mobileFaceScreenSeting) {
                mobileFaceScreenSeting = new MobileFaceScreenSeting();
            }

        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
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
        // THREAD_POOL_EXECUTOR keeps detection from waiting behind tasks queued on the serial
        // executor.
        mFaceDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Processes one frame in the background, then schedules the preview buffer's return to the
     * camera. The delay before the next frame depends on whether this frame led to a recognition
     * attempt.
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
            // isInit is false only if this frame reached checkingImageAndSignTask. In that case
            // the buffer comes back after SignInSuccessDelayedSeconds (for example 2 → 2000 ms);
            // otherwise it comes back after 500 ms. Setting isInit back to true afterwards makes
            // the longer pause apply once per attempt.
            if (isInit) {
                handler.postDelayed(() -> {
                    addCallbackBuffer(camera);
                }, 500);
            } else {
                //避免手机 cpu 卡顿 本地人脸检测sdk，非常耗费cpu
                //过滤太快识别的人脸 非常浪费cpu资源，识别成功后 为避免提前进行识别 耗费cpu资源，延迟允许下次识别的时间
                handler.postDelayed(() -> {
                        addCallbackBuffer(camera);
                }, (long) (mobileFaceScreenSeting.SignInSuccessDelayedSeconds * 1000));

            }
            isInit = true;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void surfaceCreated(SurfaceHolder holder) {
        mCameraManager.openCamera();

        Size previewSize = mCameraManager.getPreviewSize();

        // NV21 uses 12 bits per pixel, so a 1280 × 720 preview needs 1280 × 720 × 3 / 2 =
        // 1,382,400 bytes.
        mPreviewBuffer = new byte[previewSize.getWidth() * previewSize.getHeight() * 3 / 2];

        mCameraManager.setPreviewSurface(holder);
        mCameraManager.setPreviewCallbackWithBuffer(this, mPreviewBuffer);
        // Also fixes the reduced detection size that onLineFaceDetect scales frames to.
        setOptimalPreviewSize(mCameraManager.getCamera()
                .getParameters(), _width, _height);
        mCameraManager.startPreview();


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCameraManager.releaseCamera();
    }


    /**
     * 算出最合适的预览宽高  用于识别
     *
     * @param parameters 摄像头参数
     * @param w          目标宽
     * @param h          目标高
     */
    private void setOptimalPreviewSize(Camera.Parameters parameters, int w, int h) {
        // Picks the supported preview size closest to the w/h aspect ratio through
        // Util.getOptimalPreviewSize and writes it into the given parameters. previewWidth and
        // previewHeight come from _width/_height, not from the chosen size.
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // 确定最佳的长宽配比
        Camera.Size optimalSize = Util.getOptimalPreviewSize(this, sizes,
                (float) w / h);
        previewWidth = _width;
        previewHeight = _height;

        Log.e(TAG, "previewWidth" + previewWidth);
        Log.e(TAG, "previewHeight" + previewHeight);
        // The detection size is chosen from previewWidth / 4 using strict thresholds. For example,
        // 1280 / 4 = 320 is not above 360 or 320 but is above 240, which gives 240 × 160.
        if (previewWidth / 4 > 360) {
            prevSettingWidth = 360;
            prevSettingHeight = 270;
        } else

        if (previewWidth / 4 > 320) {
            prevSettingWidth = 320;
            prevSettingHeight = 240;
        } else if (previewWidth / 4 > 240) {
            prevSettingWidth = 240;
            prevSettingHeight = 160;
        } else {
            prevSettingWidth = 160;
            prevSettingHeight = 120;
        }

        parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        parameters.setPictureFormat(ImageFormat.JPEG); // Set photo format

    }

    /**
     * Returns the print host from the "pIpURL" pref, with a port. It is empty when unset; ":51985"
     * is appended when neither an ASCII nor a full-width colon is present; otherwise the
     * full-width colon is normalised to ASCII. For example, "host" gives "host:51985" and
     * "host：8080" gives "host:8080".
     */
    public String formatIp() {

        String PIpURL = PrefDef.get("pIpURL", "");
        if (TextUtils.isEmpty(PIpURL)) {
            return "";
        }
        String ip = PIpURL;
        if (!ip.contains(":") && !ip.contains("："))
            ip = ip + ":51985";
        else
            ip = ip.replace("：", ":");
        return ip;
    }


    /**
     * Probes IP + "/app?id=0" with a 4000 ms timeout. It returns the string "true" only when the
     * reply is JSON with success set to true. Any failure to parse the reply, including a missing
     * one, falls into the catch and gives "false".
     */
    public String checkIPVaildate(String IP) {
        String resp = HttpHelper.getHyDataByTimeout(IP + "/app?id=0", null, 4000);
        try {
            JSONObject object = new JSONObject(resp);
            if (object.optBoolean("success")) {
                return "true";
            }
            return "false";
        } catch (Exception ex) {
            return "false";
        }
    }

    /**
     * Asks the print service to print a badge for one attendee at one spot, with the base URL
     * formatted into WlanPrefDef.PRINT_URL_V1. It returns null on success, the server's msg on
     * refusal, and the generic failure text for a missing or non-JSON reply. OnlinePrintTask
     * therefore treats an empty result as success.
     */
    public String getPrintV1(long eventId, long joinId, long spotId, String uuid, long designId) {
        String url = WlanPrefDef.PRINT_URL_V1;
        try {
            List<HyParameter> parameters = new ArrayList<>();
            parameters.add(new HyParameter("eventId", eventId + ""));
            parameters.add(new HyParameter("joinId", joinId + ""));
            parameters.add(new HyParameter("spotId", spotId + ""));
            parameters.add(new HyParameter("uuid", uuid));
            parameters.add(new HyParameter("designId", designId + ""));
            parameters.add(new HyParameter("fromType", "安卓签到后打印"));
            String id = formatIp();
            if (id != null)
                id = "http://" + id + "/qd";
            String API = String.format(url, id);
            String resp = HttpHelper.getHyData(API, parameters);
            Log.d("123", "-------->>>resp = " + resp);
            if (resp == null)
                return getString(R.string.faild);
            JSONObject jsonObject = new JSONObject(resp);
            if (jsonObject.getBoolean("success")) {
                return null;
            } else {
                return jsonObject.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return getString(R.string.faild);
        }
    }

    public static void main(String[] args) {
        System.out.println(0.85);
    }

    /**
     * Checks that the print host answers, then requests a badge. onPostExecute releases
     * isThreadWorking, which GetEventUserTask leaves set while printing, and shows the printing
     * toast only for an empty result.
     */
    private class OnlinePrintTask extends AsyncTask<Void, Void, String> {
        long DesignId;
        EventUser currentUser;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public OnlinePrintTask(long designId, EventUser user) {
            DesignId = designId;
            currentUser = user;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.e("123", "-------->>>doInBackground = " + DesignId);
            String ip = formatIp();
            Log.d("123", "----->>>ip = " + ip);
            // A missing host returns the non-empty marker "ipnull", so no toast is shown.
            if (TextUtils.isEmpty(ip))
                return "ipnull";
            ip = "http://" + ip + "/qd";
            String result = checkIPVaildate(ip);

            Log.d("123", "---2222-->>>result = " + result);
            if ("true".equals(result)) {
                Log.d("123", "---2222-->>>currentUser = " + (currentUser == null));
                if (currentUser == null)
                    return null;
                String dr = null;

                if (currentUser != null) {
                    dr = getPrintV1(MyApp.getInstance().CurrentEventId,
                            currentUser.JoinId, MyApp.getInstance().CurrentSpotId, currentUser.uuid,
                            DesignId);
                }

                return dr;

            } else {
                return getString(R.string.IP_fail);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            isThreadWorking = false;

            if (TextUtils.isEmpty(s))
                XToast.create(FaceCaptureActivityV3.this, "正在打印胸卡 请稍候", 1)
                        .setbottomMargin((int) (getResources().getDimension(R.dimen.xiong_ka_bottom)))
                        .setTextColor(ContextCompat.getColor(FaceCaptureActivityV3.this, R.color.xiongka_color))
                        .setDuration(1000).show();
        }
    }

    /**
     * Signs in a recognised person and maps the reply to a handler message. isWlanMode chooses the
     * API, and also which flag allows the sign-in: CanScan in WLAN mode, ShouldScan otherwise.
     */
    private class GetEventUserTask extends AsyncTask<Void, Void, UserListResult> {
        long eventId;
        String personId;

        public GetEventUserTask(long eventId, String personId) {
            this.eventId = eventId;
            this.personId = personId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserListResult doInBackground(Void... params) {
            // A null person id gives a null result, which onPostExecute reports as MSG_NOT_DATA.
            if (null == personId)
                return null;
            if (MyApp.getInstance().isWlanMode) {
                return MyApp.getInstance().wlanApi.SignInByCodeHandler(eventId, MyApp.getInstance().CurrentSpotId,
                        MyApp.getInstance().CurrentSpotCounting, personId);
            } else {
                return MyApp.getInstance().Api.SignInByCodeHandler(eventId, MyApp.getInstance().CurrentSpotId,
                        MyApp.getInstance().CurrentSpotCounting, personId);
            }
        }

        @Override
        protected void onPostExecute(UserListResult result) {
            // The checks run in order: no reply, an unsuccessful reply, an empty list or null
            // first user, then the permission flag. Each one stops with its own message and
            // releases isThreadWorking.
            if (result == null) {
                handler.sendEmptyMessage(MSG_NOT_DATA);
                isThreadWorking = false;
                return;
            }
            if (!result.success) {
                Log.d("123", "--->>>>555555===>");
                handler.sendEmptyMessage(MSG_NOT_MATCH);
                isThreadWorking = false;
                return;
            }
            if (result.data != null && result.data.size() > 0) {
                EventUser user = result.data.get(0);
                if (user == null) {
                    handler.sendEmptyMessage(MSG_NOT_ALLOW);
                    isThreadWorking = false;
                    return;
                }
                if (MyApp.getInstance().isWlanMode) {
                    if (!result.CanScan) {
                        handler.sendEmptyMessage(MSG_NOT_ALLOW);
                        isThreadWorking = false;
                        return;
                    }
                } else {
                    if (!result.ShouldScan) {
                        handler.sendEmptyMessage(MSG_NOT_ALLOW);
                        isThreadWorking = false;
                        return;
                    }
                }

                if (null != tvSuccessContent) {
                    tvSuccessContent.setText(user.RealName);
                }
                // The name is set before the success message is queued, so the panel shows it when
                // it appears.
                handler.sendEmptyMessage(result.IsRepeat ? MSG_REPEAT : MSG_SUCCESS);
                // For SpotAction 3 or 6, with print permission and a positive DesignId, printing
                // starts and isThreadWorking stays set until OnlinePrintTask finishes. Every other
                // path clears it here.
                if (MyApp.getInstance().SpotAction == 3 || MyApp.getInstance().SpotAction == 6) {
                    // 签到成功后 有打印权限则打印胸卡
                    if (CheckPermissionUtils.checkPermission(EventAdminRole.Print)) {

                        if (currentSpot.DesignId > 0) {
                            new OnlinePrintTask(currentSpot.DesignId, user).execute();

                        } else {
                            isThreadWorking = false;
                        }
                    } else {
                        isThreadWorking = false;
                    }
                } else {
                    isThreadWorking = false;
                }
            } else {
                Log.d("123", "--->>>>66666===>");
                handler.sendEmptyMessage(MSG_NOT_ALLOW);
                isThreadWorking = false;
                return;
            }
        }
    }

    // 预览中实时检测人脸及相应参数
    private void onLineFaceDetect(byte[] data) {
        // Converts the NV21 frame to a small bitmap, rotates it upright and finds one face. It
        // maps the face back to preview coordinates, tracks it across frames, and sends a crop of
        // the full-size frame for recognition. Any exception is printed and the frame is dropped;
        // the buffer still comes back through FaceDetectTask.onPostExecute.
        try {
            Log.i(TAG, "onLineFaceDetect is running");

            // For 1280 × 720 with a 240-pixel detection width: hwRatio is 0.5625 and setHeight is
            // (int)(240 × 0.5625) = 135. ratio and ratioHeight below then both come to 1280 / 240
            // = 720 / 135 ≈ 5.33.
            float hwRatio = (float) previewHeight / (float) previewWidth;
            int setHeight = (int) (prevSettingWidth * hwRatio);
            // This bitmap only supplies _width × _height to the YuvImage; the scaled frame
            // replaces it below.
            Bitmap bmp = Bitmap.createBitmap(_width, _height,
                    Bitmap.Config.RGB_565);
            // The data is read as _width × _height NV21 whatever the camera's chosen preview size,
            // so it must hold at least _width × _height × 3 / 2 bytes.
            YuvImage image = new YuvImage(data, ImageFormat.NV21,
                    bmp.getWidth(), bmp.getHeight(), null);
            Rect rectangle = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            ByteArrayOutputStream baout = new ByteArrayOutputStream();
            // YuvImage only offers JPEG output, so the frame goes through a quality-100 JPEG
            // before it is decoded as a bitmap.
            boolean rs = image.compressToJpeg(rectangle, 100, baout);
            if (!rs) {
                Log.e("CreateBitmap", "compressToJpeg failed");
            }
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // RGB_565 is the bitmap configuration FaceDetector requires.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    baout.toByteArray());
            // tempbmp keeps the full-size decoded frame. cropFace cuts the face from it, not from
            // the small detection bitmap.
            Bitmap tempbmp = BitmapFactory.decodeStream(bais, null, newOpts);
            bmp = Bitmap.createScaledBitmap(tempbmp, prevSettingWidth, setHeight,
                    false);
            if (baout != null) {
                baout.close();
            }
            if (bais != null) {
                bais.close();
            }

            // 记录Bitmap的转换比例
            float ratio = (float) previewWidth / (float) prevSettingWidth;
            float ratioHeight = (float) previewHeight / (float) setHeight;

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Orientation is read from the camera currently in use.
            int cameraIdTemp = mCameraManager.getCameraID();
            Camera.getCameraInfo(cameraIdTemp, cameraInfo);
            int degrees = mCameraManager.getPreviewOrientation();
            // For the front camera with a display rotation that is a multiple of 180, 180 is
            // added. So 90 becomes 270, and 270 becomes 450, which exceeds 360 and is folded back
            // to 90. 180 becomes 360, which matches no case below and leaves the bitmap unrotated.
            int result = degrees;
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    && ((mDisplayRotation % 180) == 0)) {
                result = degrees + 180;
                if (result > 360) {
                    degrees = degrees - 180;
                    result = degrees;
                }
            }

            switch (result) {
                case 90:
                    bmp = ImageUtils2.rotate(bmp, 90);
                    // A 90 or 270 degree turn swaps width and height, so the bitmap's width now
                    // spans previewHeight. With the sizes above, that gives 720 / 135 and 1280 /
                    // 240.
                    ratio = (float) previewHeight / (float) bmp.getWidth();
                    ratioHeight = (float) previewWidth / (float) bmp.getHeight();
                    break;

                case 180:
                    bmp = ImageUtils2.rotate(bmp, 180);
                    // A 180 degree turn keeps the dimensions, so the ratios stay as computed.
                    break;
                case 270:
                    bmp = ImageUtils2.rotate(bmp, 270);
                    ratio = (float) previewHeight / (float) setHeight;
                    ratioHeight = (float) previewWidth / (float) prevSettingWidth;
                    break;
            }

            // FaceDetector needs an even bitmap width, so an odd width is stretched by one pixel,
            // for example 135 to 136 after a 90 degree turn.
            if (1 == bmp.getWidth() % 2) {
                bmp = Bitmap.createScaledBitmap(bmp,
                        bmp.getWidth() + 1, bmp.getHeight(), false);
            }

            FaceDetector.Face[] fullResults = new FaceDetector.Face[MAX_FACE];
            // A FaceDetector works on one bitmap size, and the size here depends on rotation, so a
            // new detector is built for each frame.
            fdet = new FaceDetector(bmp.getWidth(), bmp.getHeight(), MAX_FACE);
            fdet.findFaces(bmp, fullResults);
            // If the first slot has no face, the waiting panel is shown and this frame ends.
            if (null == fullResults[0]) {
                handler.sendEmptyMessage(MSG_WAIT);
                return;
            }
            for (int i = 0; i < MAX_FACE; i++) {
                if (fullResults[i] != null) {
                    PointF eyescenter = new PointF();
                    fullResults[i].getMidPoint(eyescenter);
                    // 得到缩放后的人脸坐标
                    eyescenter.x *= ratio;
                    eyescenter.y *= ratioHeight;
                    // The eye distance is horizontal in the small bitmap, so it is scaled with
                    // ratio only.
                    float eyesdis = fullResults[i].eyesDistance() * ratio;
                    float confidence = fullResults[i].confidence();
                    float pose = fullResults[i].pose(1);
                    int idtemp = Id;
                    // Face box around the eye midpoint: 1.2 × the eye distance to each side, 0.55
                    // × above and 1.85 × below, so it is 2.4 × the eye distance wide and high. An
                    // eye distance of 50 gives 120 × 120 = 14400 pixels, which is above
                    // FACE_MIN_SIZE.
                    float width1 = 1.2f * eyesdis;
                    float height1 = 0.55f * eyesdis;
                    float height2 = 1.85f * eyesdis;

                    Rect rect = new Rect((int) (eyescenter.x - width1), (int) (eyescenter.y - height1),
                            (int) (eyescenter.x + width1), (int) (eyescenter.y + height2));

                    Log.d(TAG, "人脸的坐标：" + eyescenter.y);

                    if (rect.height() * rect.width() > FACE_MIN_SIZE) {
                        //识别人脸  当前显示的位置和当前识别的位置比对，找到唯一的人脸
                        for (int j = 0; j < MAX_FACE; j++) {
                            // A face counts as the one from the last frame when its eye midpoint
                            // lies inside the previous face's box and that face was seen less than
                            // 1000 ms ago; it then keeps the old id. The box extends 1.5 × the
                            // previous eye distance sideways, 1.15 × up and 1.85 × down.
                            float dis = faces_previous[j].eyesDistance();
                            PointF midpoint = new PointF();
                            faces_previous[j].getMidPoint(midpoint);
                            float disx = 1.5f * dis;
                            float disy1 = 1.15f * dis;
                            float disy2 = 1.85f * dis;
                            RectF rectf = new RectF(midpoint.x - disx,
                                    midpoint.y - disy1, midpoint.x + disx,
                                    midpoint.y + disy2);
                            if (rectf.contains(eyescenter.x, eyescenter.y)) {
                                long timetemp = System.currentTimeMillis()
                                        - faces_previous[j].getTime();
                                if (timetemp < 1000) {// 当此脸跟上一次捕获到的脸离的非常近亦即认为是同一张脸
                                    Log.d(TAG, "包装face.......");
                                    idtemp = faces_previous[j].getId();
                                    break;
                                }
                            }
                        }
                        // Only an unmatched face takes the fresh id, so the counter advances only
                        // then.
                        if (idtemp == Id) {
                            Id++;
                        }
                        faces[i].setFace(idtemp, eyescenter, eyesdis,
                                confidence, pose, System.currentTimeMillis());
                        // Copies the current face into faces_previous, so the next frame can be
                        // matched against it.
                        faces_previous[i].set(faces[i].getId(),
                                faces[i].getMidEye(),
                                faces[i].eyesDistance(),
                                faces[i].getConfidence(), faces[i].getPose(),
                                faces[i].getTime());

                        // The crop is taken from tempbmp using the rotation result and the
                        // on-screen frame dimensions. A null crop sends nothing for this face.
                        Bitmap bmp1 = ImageUtils2.cropFace(faces[i], tempbmp, result,
                                (int) getResources().getDimension(R.dimen.verify_frame_with),
                                (int) getResources().getDimension(R.dimen.verify_frame_height),
                                (int) getResources().getDimension(R.dimen.verify_top)
                        );
                        if (null != bmp1) {
                            int imageWidth = previewWidth;
                            int imageHeight = previewHeight;
                            byte[] compressData = null;

                            // The remote service gets a compressed crop, while PC mode gets the
                            // raw NV21 frame for feature extraction. clone() gives PC mode its own
                            // array, separate from the preview buffer that is later handed back to
                            // the camera.
                            if (!facePc) {
                                compressData = BitmapUtils.compressImage2(bmp1);
                            } else {
                                compressData = data.clone();
                            }

                            String base64 = convertBitmapBase64(bmp1);
                            // All three bitmaps are recycled before the network work, because only
                            // the base64 string and the byte array are used after this point.
                            releaseBitmap(bmp1, tempbmp, bmp);
                            // Runs on this background thread and blocks it through identification
                            // and sign-in. The task stays RUNNING meanwhile, so onPreviewFrame
                            // starts no new detection until this returns.
                            checkingImageAndSignTask(base64, compressData, imageWidth, imageHeight);
                        }
                    }
                }// if(fullResults[i] != null)
            }// for(int i = 0; i < MAX_FACE; i++)
        } catch (Exception e) {
            e.printStackTrace();
        }// try
    }

    /**
     * 检测图片并签到任务
     *
     * @param dataImage 签到图片
     * @param data      源图片数据
     */
    private void checkingImageAndSignTask(final String dataImage, final byte[] data, int imageWidth, int imageHeight) {
        // Marks this frame as an attempt, so FaceDetectTask waits SignInSuccessDelayedSeconds
        // before returning the buffer. The steps below are synchronous network calls on the
        // detection thread, and each outcome is reported through handler.
        isInit = false;
        handler.sendEmptyMessage(MSG_SCANING);

        String person_id = null;
        if (!facePc) {
            person_id = requestCallTencetV2(dataImage);
        } else {
            person_id = requestCallPC(data, imageWidth, imageHeight);
        }

        //请求错误，网络错误
        if ("code:-100".equals(person_id)) {
            handler.sendEmptyMessage(MSG_NETWORK_ERR);
            postDelayedMsg();
            return;
        }

        // A null id means the service answered but no candidate reached the threshold, or the
        // reply could not be used.
        if (person_id == null) {
            Log.e("FaceV3","---------------------AAAAA");
            handler.sendEmptyMessage(MSG_NOT_MATCH);
            postDelayedMsg();
            return;
        }

        // Signs in with the same calls as GetEventUserTask, but synchronously on this thread, and
        // applies the same checks in the same order.
        final UserListResult result;
        if (MyApp.getInstance().isWlanMode) {
            result = MyApp.getInstance().wlanApi.SignInByCodeHandler(MyApp.getInstance().CurrentEventId,
                    MyApp.getInstance().CurrentSpotId,
                    MyApp.getInstance().CurrentSpotCounting, person_id);
        } else {
            result = MyApp.getInstance().Api
                    .SignInByCodeHandler(MyApp.getInstance().CurrentEventId,
                            MyApp.getInstance().CurrentSpotId,
                            MyApp.getInstance().CurrentSpotCounting, person_id);
        }
        if (result == null) {
            handler.sendEmptyMessage(MSG_NOT_DATA);
            postDelayedMsg();
            return;
        }
        if (!result.success) {
            handler.sendEmptyMessage(MSG_NOT_MATCH);
            postDelayedMsg();
            return;
        }
        final EventUser user = (result.data != null && result.data.size() > 0) ? result.data.get(0) : null;
        if (user == null) {
            handler.sendEmptyMessage(MSG_NOT_ALLOW);
            postDelayedMsg();
            return;
        }

        if (MyApp.getInstance().isWlanMode) {
            if (!result.CanScan) {
                handler.sendEmptyMessage(MSG_NOT_ALLOW);
                postDelayedMsg();
                return;
            }
        } else {
            if (!result.ShouldScan) {
                handler.sendEmptyMessage(MSG_NOT_ALLOW);
                postDelayedMsg();
                return;
            }
        }
        // The name texts must be changed on the UI thread. Both this runnable and the success
        // message are posted from this thread to the main looper, so they run in order and the
        // texts are in place when the success panel appears.
        runOnUiThread(() -> {
            // With custom fields enabled, the first one to three entries of SignInFieldList fill
            // the three lines and unused lines are hidden; for example, two fields show lines one
            // and two and hide the third. A null list leaves the texts unchanged. Otherwise only
            // RealName is shown.
            if (null != mobileFaceScreenSeting && mobileFaceScreenSeting.IsEnableSignInSuccessCustomField) {
                if (null != SignInFieldList) {
                    int size = SignInFieldList.size();
                    if (size == 1) {
                        String text = EventUser.convert(user, SignInFieldList.get(0));
                        if (null != tvSuccessContent) {
                            tvSuccessContent.setText(text);
                        }

                        if (null != tvSuccessContent1) {
                            tvSuccessContent1.setVisibility(View.GONE);
                        }

                        if (null != tvSuccessContent2) {
                            tvSuccessContent2.setVisibility(View.GONE);
                        }
                    } else if (size == 2) {

                        String text = EventUser.convert(user, SignInFieldList.get(0));
                        if (null != tvSuccessContent) {
                            tvSuccessContent.setText(text);
                        }

                        String text1 = EventUser.convert(user, SignInFieldList.get(1));
                        if (null != tvSuccessContent1) {
                            tvSuccessContent1.setVisibility(View.VISIBLE);
                            tvSuccessContent1.setText(text1);
                        }
                        if (null != tvSuccessContent2) {
                            tvSuccessContent2.setVisibility(View.GONE);
                        }
                    } else if (size >= 3) {

                        String text = EventUser.convert(user, SignInFieldList.get(0));

                        if (null != tvSuccessContent) {
                            tvSuccessContent.setText(text);
                        }

                        String text1 = EventUser.convert(user, SignInFieldList.get(1));
                        if (null != tvSuccessContent1) {
                            tvSuccessContent1.setVisibility(View.VISIBLE);
                            tvSuccessContent1.setText(text1);
                        }

                        String text2 = EventUser.convert(user, SignInFieldList.get(2));
                        if (null != tvSuccessContent2) {
                            tvSuccessContent2.setVisibility(View.VISIBLE);
                            tvSuccessContent2.setText(text2);
                        }
                    }
                }
            } else {
                if (null != tvSuccessContent) {
                    tvSuccessContent.setText(user.RealName);
                }
                if (null != tvSuccessContent1) {
                    tvSuccessContent1.setVisibility(View.GONE);
                }

                if (null != tvSuccessContent2) {
                    tvSuccessContent2.setVisibility(View.GONE);
                }
            }
        });
        Log.d(TAG, "签到成功显示参会人信息...");
        handler.sendEmptyMessage(result.IsRepeat ? MSG_REPEAT : MSG_SUCCESS);
        speak(user, currentSpot);
        postDelayedMsg();
    }

    public void postDelayedMsg() {
        handler.postDelayed(() -> {
        }, (long) (mobileFaceScreenSeting.SignInSuccessDelayedSeconds * 1000));
    }

    /**
     * 将图片 转化成base64 编码返回
     */
    private String convertBitmapBase64(Bitmap bmp1) {
        // Base64.DEFAULT wraps its output every 76 characters. This string is what
        // requestCallTencetV2 sends as the image.
        return android.util.Base64.encodeToString(BitmapUtils.compressImage2(bmp1), android.util.Base64.DEFAULT);
    }

    /*
     * 释放bitmap对象资源
     * */
    private void releaseBitmap(Bitmap... bitmaps) {
        // Null and already-recycled bitmaps are skipped, so passing the same bitmap twice is
        // harmless. The explicit gc is only a request that the VM may ignore.
        if (null != bitmaps && bitmaps.length > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        System.gc();
    }

    /**
     * 添加预览帧缓存区
     *
     * @param camera camera
     */
    private void addCallbackBuffer(Camera camera) {
        // The buffer goes back only to the camera that delivered the frame, and only if it is
        // still the current one. After a switch or release, the old camera is skipped, and the
        // switch handler attaches the buffer to the new camera itself.
        if (null != mPreviewBuffer && camera == mCameraManager.getCamera())
            camera.addCallbackBuffer(mPreviewBuffer);
    }


    /*
     * 腾讯人脸识别
     * dataImage：图片base64数据
     * return：参会人唯一标识 personId
     * */

    private String requestCallTencet(final String dataImage) {
        // Handles the reply format with code, data and candidates, where confidence is on a 0–100
        // scale. Unlike requestCallTencetV2, it sends MSG_NOT_MATCH itself. Only a
        // SocketTimeoutException maps to "code:-100"; other failures return null.
        String person_id = null;
        //在工作线程请求 接口同步方法
        Call<Object> objectCall = TXCheckAPI.checkingImage(dataImage, MyApp.getInstance().CurrentEventId);
        try {
            Response<Object> response = objectCall.execute();

            if (null != response && null != response.body()) {
                try {
                    JSONObject object = new JSONObject(new Gson().toJson(response.body()));
                    int code = object.optInt("code");
                    if (code != 0) {
                        handler.sendEmptyMessage(MSG_NOT_MATCH);
                        postDelayedMsg();
                        return null;
                    }
                    JSONObject data = object.getJSONObject("data");
                    List<CandidatesBean> candidates = new Gson().fromJson(data.optString("candidates"), new TypeToken<List<CandidatesBean>>() {
                    }.getType());

                    if (null != candidates && candidates.size() != 0) {
                        CandidatesBean candidatesBean = null;

                        int rate = FACE_MIN_SCORE; //默认80 为识别通过率超过80才可以进行
                        if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.FaceSimilarityRate != 0) {
                            //FaceSimilarityRate 列表推荐阀值，表示接口返回值大于FaceSimilarityRate 才通过识别。
                            rate = mobileFaceScreenSeting.FaceSimilarityRate;
                        }
                        // The first candidate at or above the threshold wins, even if a later one
                        // scores higher.
                        for (CandidatesBean candidateTemp : candidates) {
                            if (candidateTemp.confidence >= rate) {
                                candidatesBean = candidateTemp;
                                break;
                            }
                        }

                        if (null == candidatesBean) {
                            handler.sendEmptyMessage(MSG_NOT_MATCH);
                            postDelayedMsg();
                            return null;
                        }
                        person_id = candidatesBean.person_id;
                    } else {
                        handler.sendEmptyMessage(MSG_NOT_MATCH);
                        postDelayedMsg();
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof SocketTimeoutException){
                return "code:-100";
            }
        } finally {
            // Every pending TXCheckAPI call is cancelled whatever the outcome.
            TXCheckAPI.cancelAllCall();
        }
        return person_id;
    }

    /*
     * 腾讯人脸识别（Response/Results 格式）
     * dataImage：图片base64数据
     * return：参会人唯一标识 personId
     * */
    private String requestCallTencetV2(final String dataImage) {
        // Reply shaped as Response, Error and Results with Candidates. It returns a person id,
        // null when there is no match, or "code:-100" on a connection failure. Other exceptions return
        // null without a message.
        Call<Object> objectCall = TXCheckAPI.checkingImage(dataImage, MyApp.getInstance().CurrentEventId);
        try {
            Response<Object> response = objectCall.execute();
            if (null == response || null == response.body()) {
                return null;
            }
            Log.d(TAG, "respose = " + new Gson().toJson(response.body()));
            // A missing "Response" object throws a JSONException, which the catch turns into null.
            JSONObject responseObject = new JSONObject(new Gson().toJson(response.body())).getJSONObject("Response");
            JSONObject error = responseObject.optJSONObject("Error");
            if (null != error) {
                String code = error.optString("Code");
                if (code != null && code != "") {
                    return null;
                }
            }
            JSONArray results = responseObject.getJSONArray("Results");
            if (null != results && results.length() > 0) {
                int rate = FACE_MIN_SCORE; //默认80 为识别通过率超过80才可以进行
                if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.FaceSimilarityRate != 0) {
                    rate = mobileFaceScreenSeting.FaceSimilarityRate;
                }
                // Results are scanned in order. A result with no candidates ends the search with
                // null, and the first candidate whose Score reaches the threshold is returned.
                for (int i = 0; i < results.length(); i++) {
                    JSONArray candidates = results.getJSONObject(i).getJSONArray("Candidates");
                    if (null == candidates || candidates.length() <= 0) {
                        return null;
                    }
                    for (int j = 0; j < candidates.length(); j++) {
                        JSONObject candidate = candidates.getJSONObject(j);
                        int score = candidate.getInt("Score");
                        String personIdTemp = candidate.getString("PersonId");
                        // With CurrentEventId 12, "12_345" becomes "345". An id with an underscore
                        // but a different prefix is returned unchanged.
                        if (score >= rate) {
                            // PersonId 可能带有 "活动id_" 前缀，去掉前缀后返回
                            return personIdTemp.contains("_") ? personIdTemp.replace(MyApp.getInstance().CurrentEventId + "_", "")
                                    : personIdTemp;
                        }
                    }
                }
                return null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Any IOException, including a socket timeout, maps to the sentinel that
            // checkingImageAndSignTask reports as a network error.
            if (e instanceof IOException) {
                return "code:-100";
            }
            return null;
        } finally {
            TXCheckAPI.cancelAllCall();
        }
        // An empty Results array ends here with null.
        return null;
    }

   /*
     * 本地提取人脸特征后 通过http请求比对
     * data：图片数据 byte[] data
     * imgWidth：图片数据宽
     * imgHeight：图片数据高
     * return：参会人唯一标识 personId
     * */
    private String requestCallPC(final byte[] data, int imgWidth, int imgHeight) {
        // Synchronous PC-mode identification: a feature string is extracted locally from the raw
        // frame and matched by a LAN service that takes a 0–1 threshold. It returns the person id,
        // null when no candidate is acceptable, or "code:-100" when there is no body or the call
        // throws.
        String person_id = null;

        String faceFeature = FaceServer.getInstance().extractFaceFeature(this, data, imgWidth, imgHeight, "");

        double thredhold = FACE_MIN_SCORE;
        if (null != mobileFaceScreenSeting && mobileFaceScreenSeting.FaceSimilarityRate != 0) {
            //FaceSimilarityRate 列表推荐阀值，表示接口返回值大于FaceSimilarityRate 才通过识别。
            thredhold = mobileFaceScreenSeting.FaceSimilarityRate;
        }
        // The settings use a 0–100 scale, so 80 becomes 0.8 for the request.
        double rate = thredhold / 100;

        Call<WarpedResult<FaceIdentifyResult>> objectCall = TXCheckAPI.checkingImageByWlanPC(faceFeature, MyApp.getInstance().CurrentEventId, rate);
        try {
             Response<WarpedResult<FaceIdentifyResult>> response = objectCall.execute();
             if (null != response && null != response.body()) {
                WarpedResult<FaceIdentifyResult> resultWarpedResult = response.body();
                if (null != resultWarpedResult) {
                    if (resultWarpedResult.getIsSuccessed() == false) {
                        return null;
                    }
                    FaceIdentifyResult faceIdentifyResult = resultWarpedResult.getData();
                    if (faceIdentifyResult == null) {
                        return null;
                    }
                    List<Candidate> listTemp = faceIdentifyResult.getCandidates();

                    if (null != listTemp && listTemp.size() > 0) {
                        Candidate candidatesBean = null;
                        for (Candidate item : listTemp) {
                            // Candidate confidence is on a 0–1 scale, so it is scaled back before
                            // comparison: 0.83 × 100 = 83, which passes a threshold of 80.
                            if (item.getConfidence() * 100 >= thredhold) {
                                candidatesBean = item;
                                break;
                            }
                        }

                        if (null == candidatesBean) {
                            return null;
                        }
                        person_id = candidatesBean.getPersonId();
                    }
                }
                // An empty candidate list leaves person_id null, which the caller reports as no
                // match.
                return person_id;
            }
            return "code:-100";
        } catch (Exception e) {
            e.printStackTrace();
            return "code:-100";
        } finally {
            TXCheckAPI.cancelAllCall();
        }
    }


    /**
     * Asynchronous form of PC-mode matching. doInBackground extracts the feature, enqueues the
     * request and returns at once, so onPostExecute has nothing to do. Results arrive in the
     * Retrofit callbacks, which run on the main thread on Android.
     */
    private class CheckImageData2TaskPC extends AsyncTask<Void, Void, EventUser> {
        byte[] dataImage;
        int imgWidth, imgHeight;

        public CheckImageData2TaskPC(byte[] dataImage, int imgWidth, int imgHeight) {
            this.dataImage = dataImage;
            this.imgWidth = imgWidth;
            this.imgHeight = imgHeight;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected EventUser doInBackground(Void... voids) {
            Log.d("123", "-------doInBackground.....");

            String faceFeature = FaceServer.getInstance().extractFaceFeature(FaceCaptureActivityV3.this, dataImage, imgWidth, imgHeight, "");

            Log.d("123", "----111---doInBackground.....");
            double thredhold = FACE_MIN_SCORE;
            if (null != mobileFaceScreenSeting && mobileFaceScreenSeting.FaceSimilarityRate != 0) {
                //FaceSimilarityRate 列表推荐阀值，表示接口返回值大于FaceSimilarityRate 才通过识别。
                thredhold = mobileFaceScreenSeting.FaceSimilarityRate;
            }
            double rate = thredhold / 100;
            Log.d("base64", "---->>>" + faceFeature);
            Call<WarpedResult<FaceIdentifyResult>> objectCall = TXCheckAPI.checkingImageByWlanPC(faceFeature, MyApp.getInstance().CurrentEventId, rate);
            objectCall.enqueue(new retrofit2.Callback<WarpedResult<FaceIdentifyResult>>() {
                @Override
                public void onResponse(Call<WarpedResult<FaceIdentifyResult>> call, Response<WarpedResult<FaceIdentifyResult>> response) {
                    if (null != response && null != response.body()) {
                        try {
                            WarpedResult<FaceIdentifyResult> result = response.body();

                            Log.d("V3123", "-----" + new Gson().toJson(result));

                            if (null == result || !result.getIsSuccessed()) {
                                handler.sendEmptyMessage(MSG_NOT_MATCH);
                                return;
                            }

                            FaceIdentifyResult identifyResult = result.getData();
                            if (null == identifyResult) {
                                handler.sendEmptyMessage(MSG_NOT_MATCH);
                                return;
                            }
                            List<Candidate> candidatesList = identifyResult.getCandidates();
                            if (null == candidatesList || candidatesList.size() <= 0) {
                                handler.sendEmptyMessage(MSG_NOT_MATCH);
                                return;
                            } else {
                                Log.d("V3123", "" + new Gson().toJson(result));

                                int rate = FACE_MIN_SCORE; //默认80 为识别通过率超过80才可以进行
                                if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.FaceSimilarityRate != 0) {
                                    //FaceSimilarityRate 列表推荐阀值，表示接口返回值大于FaceSimilarityRate 才通过识别。
                                    rate = mobileFaceScreenSeting.FaceSimilarityRate;
                                }

                                Candidate candidatesBean = null;
                                for (Candidate candidateTemp : candidatesList) {
                                    if (candidateTemp.getConfidence() * 100 >= rate) {
                                        candidatesBean = candidateTemp;
                                        break;
                                    }
                                }

                                if (null == candidatesBean) {
                                    handler.sendEmptyMessage(MSG_NOT_MATCH);
                                    return;
                                }

                                // Repeat guard: the same person within SignInSuccessDelayedSeconds
                                // of the last acceptance is dropped without a message. With a 3 s
                                // delay, the same id after 2 s is ignored, and after 4 s it is
                                // signed in again.
                                if (candidatesBean.getPersonId().equals(personId) && (System.currentTimeMillis() - persiontime > mobileFaceScreenSeting.SignInSuccessDelayedSeconds * 1000) == false) {
                                    isThreadWorking = false;
                                    isCheckIdent = true;
                                    return;
                                }
                                personId = candidatesBean.getPersonId();
                                persiontime = System.currentTimeMillis();

                                // Sign-in continues in GetEventUserTask, which reports the outcome
                                // and releases isThreadWorking, directly or after printing.
                                getEventUserTask = new GetEventUserTask(MyApp.getInstance().CurrentEventId, candidatesBean.getPersonId());
                                getEventUserTask.execute();
                            }

                        } catch (Exception ex) {
                            // Any parsing or data error in the reply is reported as MSG_ADMIN.
                            handler.sendEmptyMessage(MSG_ADMIN);
                            ThrowableExtension.printStackTrace(ex);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_NOT_MATCH);
                        Log.d("V3123", "---->>response null...");
                    }
                    TXCheckAPI.cancelAllCall();
                }

                @Override
                public void onFailure(Call<WarpedResult<FaceIdentifyResult>> call, Throwable t) {
                    // A transport failure shows the network error text and frees the busy flag.
                    handler.sendEmptyMessage(MSG_NETWORK_ERR);
                    isThreadWorking = false;
                    TXCheckAPI.cancelAllCall();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(EventUser s) {


        }
    }

    /**
     * Asynchronous remote-image form: it sends the base64 image and picks the first candidate
     * whose confidence reaches the threshold on the 0–100 scale. It then applies the same repeat
     * guard as CheckImageData2TaskPC and starts GetEventUserTask.
     */
    private class CheckImageData2Task extends AsyncTask<Void, Void, EventUser> {
        String dataImage;

        public CheckImageData2Task(String dataImage) {
            this.dataImage = dataImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected EventUser doInBackground(Void... voids) {
            Log.d("123", "--->>>>===>dataImag = " + dataImage);
            Call<Object> objectCall = TXCheckAPI.checkingImage(dataImage, MyApp.getInstance().CurrentEventId);
            objectCall.enqueue(new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (null != response && null != response.body()) {
                        try {
                            Log.d("123", "--->>>>===>" + new Gson().toJson(response.body()));
                            JSONObject object = new JSONObject(new Gson().toJson(response.body()));


                            int code = object.optInt("code");
                            String message = object.optString("message");
                            // A non-zero code means the service rejected the request, and it
                            // counts as a no-match.
                            if (code != 0) {
                                Log.d("123", "--->>>>111===>");
                                handler.sendEmptyMessage(MSG_NOT_MATCH);
                                return;
                            }
                            JSONObject data = object.getJSONObject("data");

                            List<CandidatesBean> candidates = new Gson().fromJson(data.optString("candidates"), new TypeToken<List<CandidatesBean>>() {
                            }.getType());
                            if (null == candidates || candidates.size() == 0) {
                                Log.d("123", "--->>>>2222===>");
                                handler.sendEmptyMessage(MSG_NOT_MATCH);
                                return;
                            } else {


                                int rate = FACE_MIN_SCORE; //默认80 为识别通过率超过80才可以进行
                                if (mobileFaceScreenSeting != null && mobileFaceScreenSeting.FaceSimilarityRate != 0) {
                                    //FaceSimilarityRate 列表推荐阀值，表示接口返回值大于FaceSimilarityRate 才通过识别。
                                    rate = mobileFaceScreenSeting.FaceSimilarityRate;
                                }

                                CandidatesBean candidatesBean = null;
                                for (CandidatesBean candidateTemp : candidates) {
                                    Log.d("123", "----331313131>>>candidatesBean.confidence = " + candidateTemp.confidence);
                                    Log.d("123", "----331313131>>>rate = " + rate);
                                    if (candidateTemp.confidence >= rate) {
                                        candidatesBean = candidateTemp;
                                        break;
                                    }
                                }

                                if (null == candidatesBean) {
                                    Log.d("123", "--->>>>33333===>");
                                    handler.sendEmptyMessage(MSG_NOT_MATCH);
                                    return;
                                }

                                if (candidatesBean.person_id.equals(personId) && (System.currentTimeMillis() - persiontime > mobileFaceScreenSeting.SignInSuccessDelayedSeconds * 1000) == false) {
                                    isThreadWorking = false;
                                    isCheckIdent = true;
                                    return;
                                }
                                personId = candidatesBean.person_id;
                                persiontime = System.currentTimeMillis();

                                getEventUserTask = new GetEventUserTask(MyApp.getInstance().CurrentEventId, candidatesBean.person_id);
                                getEventUserTask.execute();
                            }

                        } catch (JSONException e) {
                            Log.d("123", "--->>>>4444===>");
                            // Only JSON errors are caught here, and they show MSG_ADMIN.
                            handler.sendEmptyMessage(MSG_ADMIN);
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    TXCheckAPI.cancelAllCall();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    handler.sendEmptyMessage(MSG_NETWORK_ERR);
                    isThreadWorking = false;
                    TXCheckAPI.cancelAllCall();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(EventUser s) {


        }
    }

    private void featrueMatApi() {
    }

}
