/*
 * Full-screen sign-in screen that takes codes typed or scanned into an input field, or delivered
 * as EventBus events, and checks each one on a background task. The check is made against a local
 * database, a WLAN or regular API, or an offline QR verifier. Each result is shown by switching
 * between normal, success and failure panels, and a shared handler returns the screen to the
 * normal panel three seconds later. The card-reader service runs between onResume and onPause, and
 * the door device is initialised in onCreate and released in onDestroy. When the des_open
 * preference is on, local scan counts are shown and can be uploaded on demand.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.GsonBuilder;
import com.belredex.api.BaseConfig;
import com.belredex.entry.EventBusEntry;
import com.belredex.entry.QrCode;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.UserListResult;
import com.belredex.entry.UserPermissionEnum;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.qiandao.utils.DevicePassManager;
import com.belredex.qiandao.utils.SignCodeUtils;
import com.belredex.qiandao.utils.ToastUtils;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.DevicesUtils;
import com.belredex.utils.PublicMehod;
import com.belredex.utils.SettingTools;
import com.nbpi.qrcodesdk.QRCodeVerify;
import com.umeng.analytics.MobclickAgent;
import com.quanetia.CardReaderRfdiService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RfidQRSignInActivity extends BaseActivity {

    private static final String TAG = RfidQRSignInActivity.class.getSimpleName();
    /**
     * 3 * 1000L = 3000 ms: how long a success or failure panel stays up before the runnable
     * restores the normal panel.
     */
    private static final long DELAYMILLS_TIME = 3* 1000L;
    @Bind(R.id.tv_fail_msg)
    TextView tvFailMsg;//会话详情页面-显示失败的原因
    @Bind(R.id.tv_user_realname)
    TextView tvUserRealName;//会话详情页面-显示会话用户姓名
    @Bind(R.id.tv_user_company)
    TextView tvUserCompany;//会话详情页面-显示会话用户头衔
    @Bind(R.id.ll_sign_suceess_pannel)
    View llSignSuccessPanel; //会话详情页面-用户成功签到
    @Bind(R.id.ll_sign_fail_pannel)
    View llSignFailPanel;//会话详情页面-用户签到失败
    @Bind(R.id.ll_sign_normal_pannel)
    View llSignNormalPanel;//会话正常页面

    @Bind(R.id.editCode)
    EditText editCode;
    @Bind(R.id.ll_sign_loading_pannel)
    View llSignLoadingPanel;
    @Bind(R.id.rlDesPannel)
    View rlDesPannel;
    @Bind(R.id.tvPartSignCount)
    TextView tvPartSignCount;
    @Bind(R.id.tvPartScanCount)
    TextView tvPartScanCount;
    @Bind(R.id.tvInfo)
    TextView tvInfo;
    @Bind(R.id.tv_event_title)
    TextView tvEventTitle;
    @Bind(R.id.tvUploadCount)
    TextView tvUploadCount;

    /**
     * Set by SignInByCodeTask on its worker thread and cleared in onPostExecute. While it is true,
     * DoSignIn discards new input instead of starting a second task.
     */
    boolean isSignRuning = false;
    int status = 0;

    Toast toast;
    MyApp app;
    String code;
    /**
     * Read from the launching intent and may be null. The code-routing branch in SignInByCodeTask
     * then falls through to the ordinary path.
     */
    Spot currentSpot;
    /**
     * Written by SignInByCodeTask on the worker thread after a local scan, and read on the UI
     * thread by signDesSuccess once the task posts its result.
     */
    SpotStatus spotStatus;
    public static final String LOGS = "logs";
    DevicePassManager mDevicePassManager;

    /**
     * Copied from the des_open preference once in onCreate. It decides both panel visibility and
     * whether codes are recorded locally instead of sent to an API.
     */
    boolean openDes;

    /**
     * 定制签到回调
     */
    private void nbsmtCallBack(String qrcodeStr, String signInTime) {
        // Sends one QrCode record (code, gate name, time, spot title, device id) as a JSON array
        // to the callback service. When the service reports failure in its response body, the
        // record is stored locally so it is not lost.
        try {
            StringBuffer buffer = new StringBuffer("https://callback.example/thirdparty-service/qrCode/signInCallBack");
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            List<QrCode> list = new ArrayList<>();
            QrCode qrCode = new QrCode();
            qrCode.qrcodeStr = qrcodeStr;
            qrCode.gateNo = app.equipmentEditName;
            qrCode.signInTime = signInTime;
            qrCode.signInLoc = currentSpot.Title;
            qrCode.gateLoc = DevicesUtils.getDeviceId();
            list.add(qrCode);
            // Only fields marked with the Gson Expose annotation are serialised. A QrCode field
            // without it is silently left out of the payload.
            String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(list);
            Log.d(TAG, "jsoncode = " + json);
            RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Log.d(TAG, "json code = " + json);
            // execute blocks until the server answers, so this method must run off the main
            // thread, where Android rejects network calls.
            Response response = client.newCall(new Request.Builder().url(buffer.toString()).post(body).build())
                    .execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            String responseBody = response.body().string();
            Log.d(TAG, "定制签到，回调数据接口 ：" + responseBody);
            //回调未成功时记录到本地
            if (!"000000".equals(JSON.parseObject(responseBody).getString("code"))) {
                // A non-2xx status throws above and skips this line. Only a well-formed response
                // whose code field is not the expected literal is saved to the local QR table.
                app.Api.db.markOnQrCode(qrcodeStr, app.equipmentEditName, signInTime, currentSpot.Title,
                        DevicesUtils.getDeviceId());
            }
        } catch (Exception e) {
            // Network, parsing or database errors end here with a printed stack trace. In that
            // case nothing is stored locally.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onInventory(String strEPC) {
    }

    public int getLayoutId() {
        return R.layout.activity_rfid_qr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content,
        // or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏

        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        hideBottomUIMenu();
        // Must follow setContentView, since binding looks up the @Bind ids in the inflated layout
        // and fails if any is missing.
        ButterKnife.bind(this);
        currentSpot = (Spot) getIntent().getSerializableExtra("currentSpot");
        // Any value other than "1", including an unset preference (default "0"), leaves the DES
        // panel and upload counter hidden.
        if ("1".equals(PrefDef.get("des_open", "0"))) {
            openDes = true;
        } else {
            openDes = false;
        }
        if (openDes) {
            rlDesPannel.setVisibility(View.VISIBLE);
            tvUploadCount.setVisibility(View.VISIBLE);
        } else {
            rlDesPannel.setVisibility(View.GONE);
            tvUploadCount.setVisibility(View.GONE);
        }

        //初始化
        app = MyApp.getInstance();
        tvEventTitle.setText(app.CurrentEventTitle);//对象标题

        //初始化门禁设备
        mDevicePassManager = DevicePassManager.getInstance();
        // Paired with releaseDevice in onDestroy. The pass calls made during sign-in rely on this
        // initialisation.
        mDevicePassManager.initDevice(MyApp.getInstance());

        editCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on the key-down half of Enter only, so each Enter press (from a keyboard or
                // a scanner ending its input with Enter) triggers one action.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    // Typing exactly "logs" opens the local scan log list instead of treating the
                    // text as a sign-in code.
                    if (LOGS.equals(editCode.getText().toString())) {
                        Intent intent = new Intent(RfidQRSignInActivity.this, LocalScanLogListActivity.class);
                        startActivity(intent);
                    } else {
                        // Users without the IsSignIn permission get a dialog, and nothing is
                        // submitted.
                        if (!CheckPermissionUtils.checkPermission(UserPermissionEnum.IsSignIn)) {
                            PublicMehod.showPermissionDialog(RfidQRSignInActivity.this);
                            return false;
                        }
                        MobclickAgent.onEvent(RfidQRSignInActivity.this, "code_signin");
                        v.setVisibility(View.VISIBLE);
                        DoSignIn();
                    }
                }
                // Returning false lets the Enter key continue to the EditText's default handling.
                return false;
            }
        });
        tvUploadCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload runs only when the counter text is anything other than exactly "0".
                if (!"0".equals(tvUploadCount.getText().toString())) {//还有记录才能点上传
                    new SyncPartScanTask().execute();
                }
            }
        });

        // Registered only after views are bound and the device is initialised, because events
        // immediately call DoSignIn, which uses both.
        EventBus.getDefault().register(this);
        // Fills the DES counters from the local database at start-up. It does nothing when
        // des_open is off.
        new UpdateStatusTask().execute();
    }

    // 注解的方法不一定是UI线程。
    @Subscribe
    public void onEventMainThread(final EventBusEntry eventBusEntry) {
    //根据消息类型来调用不同的行为

        if (eventBusEntry.type == 2033) {
            //扫码成功，调用终端签到
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // DoSignIn reads the code from editCode, so the scanned string is placed in
                    // the field first.
                    editCode.setText(eventBusEntry.mStr);
                    DoSignIn();
                }
            });
        } else if(eventBusEntry.type == 2034) {
            //扫码失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(RfidQRSignInActivity.this,"响应："+eventBusEntry.mStr);
                }
            });

        }
    }
    /**
     * Validates the current input, resets the panels, shows the loading panel and starts a
     * SignInByCodeTask. The field is cleared so the next scan starts from empty text.
     */
    private void DoSignIn() {
        // A sign-in is already in progress: the new input is dropped rather than queued.
        if (isSignRuning) {
            editCode.setText("");
            return;
        }
        code = editCode.getText().toString();
        // Empty input shows a centred hint toast and submits nothing.
        if (code.length() == 0) {

            toast = Toast.makeText(RfidQRSignInActivity.this, getString(R.string.tips_signinput), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }
        code = SignCodeUtils.processCode(code);
        signNormal();

        llSignLoadingPanel.setVisibility(View.VISIBLE);
        // The task receives the processed code, so clearing the field right away does not affect
        // the running check.
        new SignInByCodeTask(false).execute(code);
        editCode.setText("");

    }


    @OnClick(R.id.iv_back)
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startService();//启动service的部分，主线程调用

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopService();//终止service的部分，主线程
    }

    private void startService() {
        Intent startIntent = new Intent();
        startIntent.setClass(this, CardReaderRfdiService.class);

        startService(startIntent);  //主要执行操作就在此service中
    }

    private void stopService() {
        Intent startIntent = new Intent();
        startIntent.setClass(this, CardReaderRfdiService.class);
        stopService(startIntent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除当前的监听
        EventBus.getDefault().unregister(this);
        // Frees the door device set up in onCreate, after EventBus stops delivering codes that
        // could call pass.
        mDevicePassManager.releaseDevice();
    }

    /**
     * Shows only the failure panel with the given reason and schedules the normal panel to return
     * after DELAYMILLS_TIME.
     */
    private void signFail(String reason) {
        Log.e(TAG, "---->>>signFail--->>>"+reason);
        llSignSuccessPanel.setVisibility(View.GONE);
        llSignNormalPanel.setVisibility(View.GONE);
        llSignFailPanel.setVisibility(View.VISIBLE);
        tvFailMsg.setText(reason);
        // Removing the pending reset first keeps at most one queued. A failure at 0 ms followed by
        // another at 2000 ms resets the screen at 5000 ms, not at 3000 ms.
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, DELAYMILLS_TIME);
    }

    /**
     * Shows the success panel with the local sign, scan and upload counts from spotStatus, using 0
     * for each when spotStatus is null, plus the message text.
     */
    private void signDesSuccess(String message) {
        llSignSuccessPanel.setVisibility(View.VISIBLE);
        llSignNormalPanel.setVisibility(View.GONE);
        llSignFailPanel.setVisibility(View.GONE);
        int signCount = 0;
        int scanCount = 0;
        int uploadCount = 0;
        if (spotStatus != null) {
            signCount = spotStatus.SpotSigninCount;
            scanCount = spotStatus.SpotScanCount;
            uploadCount = spotStatus.uploadCount;
        }
        tvPartSignCount.setText(getString(R.string.des_sign_count, signCount));
        tvPartScanCount.setText(getString(R.string.des_scan_count, scanCount));
        tvUploadCount.setText(getString(R.string.des_upload_count, uploadCount));
        tvInfo.setText(message == null ? "" : message);
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, DELAYMILLS_TIME);

    }

    private void signSuccess(String userName, String company) {
        llSignSuccessPanel.setVisibility(View.VISIBLE);
        llSignNormalPanel.setVisibility(View.GONE);
        llSignFailPanel.setVisibility(View.GONE);
        tvUserRealName.setText(userName == null ? "" : userName);
        tvUserCompany.setText(company == null ? "" : company);
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, DELAYMILLS_TIME);
    }

    /**
     * Back to the idle panel. Clears the user name and company so a previous attendee's details
     * are not shown on the next success.
     */
    private void signNormal() {
        llSignSuccessPanel.setVisibility(View.GONE);
        llSignNormalPanel.setVisibility(View.VISIBLE);
        llSignFailPanel.setVisibility(View.GONE);
        tvUserRealName.setText("");
        tvUserCompany.setText("");
    }


    /**
     * Posted by signFail, signSuccess and signDesSuccess to return to the idle panel once the
     * delay ends.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            signNormal();
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main thread and may touch views.
     */
    Handler mHandler = new Handler();


    /****************************扫码签到 *********************************/
    private class SignInByCodeTask extends AsyncTask<String, Void, UserListResult> implements DialogInterface.OnCancelListener {
        public SignInByCodeTask(boolean fromScan) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            this.cancel(true);
        }

        /**
         * Routes the code. Codes not starting with "nbsmt" go to local recording when openDes is
         * set, else to the WLAN or regular API. "nbsmt" codes at a known spot whose title lacks
         * the main-forum marker are checked offline. Every other case takes the same path as the
         * first branch.
         */
        @Override
        protected UserListResult doInBackground(String... code) {
            // Raised on the worker thread and cleared in onPostExecute, so DoSignIn ignores input
            // for the whole check.
            isSignRuning = true;
            // A null or empty code yields null, which AutoPraseResult reports as a data error.
            if (code == null || code[0].length() < 1) {
                return null;
            }
            if (!code[0].startsWith("nbsmt")) {
                if (openDes) {
                    try {
                        // markOnPartScan records the scan for the current spot and reports whether
                        // it was already recorded. Both cases count as success, with different
                        // messages.
                        boolean isRepeat = app.Api.db.markOnPartScan(code[0], MyApp.getInstance().CurrentSpotId + "");
                        UserListResult userListResult = new UserListResult();
                        userListResult.MessageCode = 0;
                        userListResult.message = isRepeat ? "重复扫码" : "扫码成功";
                        spotStatus = app.Api.db.getPartScanLogCount(MyApp.getInstance().CurrentEventId, MyApp.getInstance().CurrentSpotId);
                        // The gate is opened for local scans whether or not the code was a repeat.
                        mDevicePassManager.pass(code[0]);
                        return userListResult;
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        UserListResult userListResult = new UserListResult();
                        // -100 marks a local recording failure. AutoPraseResult shows it as an
                        // invalid QR code when openDes is set.
                        userListResult.MessageCode = -100;
                        return userListResult;
                    }

                }
                // WLAN mode sends the same event, spot, counting flag and code to the WLAN API
                // instead of the regular one.
                if (app.isWlanMode) {
                    return app.wlanApi.SignInByCodeHandler(app.CurrentEventId, app.CurrentSpotId, app.CurrentSpotCounting, code[0]);

                }
                return app.Api.SignInByCodeHandler(app.CurrentEventId, app.CurrentSpotId, app.CurrentSpotCounting, code[0]);

                //判断是否为定制签到码
            } else if (currentSpot != null && !currentSpot.Title.contains("主论坛")) {//非主论坛判断定制签到码
                // The current time in milliseconds is both passed to the verifier and stored as
                // the sign-in time of the saved record.
                String nowTime = System.currentTimeMillis() + "";
                // Verified offline by the QR SDK, with no network call. The gate opens and the
                // code is stored only when this returns true.
                boolean yesOrNo = QRCodeVerify.verify(code[0], "", nowTime, "", "");//验证定制签到码
                if (yesOrNo) {
                    UserListResult userListResult = new UserListResult();
                    userListResult.MessageCode = -1000;//有权限进行二次签到
                    userListResult.message = "签到成功";
                    //放行
                    mDevicePassManager.passZbh(code[0]);
                    //将码value保存进数据库
                    String gateNo = app.equipmentEditName;
                    String gateLoc = DevicesUtils.getDeviceId();
                    // Saves gate name, time, spot title and device id with the code in the local
                    // QR table.
                    app.Api.db.markOnQrCode(code[0], gateNo, nowTime, currentSpot.Title, gateLoc);

                    return userListResult;
                }
                UserListResult userListResult = new UserListResult();
                userListResult.MessageCode = -1001;//无权限二次签到
                return userListResult;
            } else {
                // Reached for "nbsmt" codes when currentSpot is null or its title contains the
                // main-forum marker. These codes are then handled exactly like ordinary codes.
                if (openDes) {
                    try {
                        boolean isRepeat = app.Api.db.markOnPartScan(code[0], MyApp.getInstance().CurrentSpotId + "");
                        UserListResult userListResult = new UserListResult();
                        userListResult.MessageCode = 0;
                        userListResult.message = isRepeat ? "重复扫码" : "扫码成功";
                        spotStatus = app.Api.db.getPartScanLogCount(MyApp.getInstance().CurrentEventId, MyApp.getInstance().CurrentSpotId);
                        mDevicePassManager.pass(code[0]);
                        return userListResult;
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        UserListResult userListResult = new UserListResult();
                        userListResult.MessageCode = -100;
                        return userListResult;
                    }

                }
                if (app.isWlanMode) {
                    return app.wlanApi.SignInByCodeHandler(app.CurrentEventId, app.CurrentSpotId, app.CurrentSpotCounting, code[0]);

                }
                return app.Api.SignInByCodeHandler(app.CurrentEventId, app.CurrentSpotId, app.CurrentSpotCounting, code[0]);

            }

        }

        @Override
        protected void onPostExecute(UserListResult result) {
            // Runs on the UI thread: hides the loader and clears the busy flag before displaying
            // the result, so a scan can start as soon as the result is shown.
            llSignLoadingPanel.setVisibility(View.GONE);
            isSignRuning = false;
            AutoPraseResult(result, false, false);
            SettingTools.putLastTime();
        }
    }

    /**
     * Turns a task result into panel changes and sounds, checking cases in a fixed order: null
     * result, offline QR codes (-1000/-1001), local DES results (0/-100), mode-specific checks,
     * then the user list. The returned string is ignored by the shown caller.
     */
    private String AutoPraseResult(UserListResult result, boolean fromScan, boolean isSmart) {

        if (result == null) {
            signFail(getString(R.string.tips_getdataerror));
            app.PlayError();
            return null;
        }
        // Offline QR results are settled here and never reach the API checks. For example -1001
        // shows the invalid-QR failure and returns "NO".
        if (result.MessageCode == -1000 || result.MessageCode == -1001){

            if (result.MessageCode == -1000) {//二次签到码
                if (result.message != null) {
                    signDesSuccess(result.message);
                } else {
                    signDesSuccess("扫码成功");
                }
                app.PlayBeep();
                return "YES";
            } else if(result.MessageCode == -1001){//二次签到失败码

                signFail("请出示正确的二维码");
                app.PlayError();
            }
            return "NO";
        }
        if (openDes) {//说明签到在打开 的状态下
            if (result.MessageCode == 0) {
                if (result.message != null) {
                    // With a message set but spotStatus null, no panel changes, yet the beep plays
                    // and "YES" is returned.
                    if (spotStatus != null) {
                        signDesSuccess(result.message);
                    }
                } else {
                    signDesSuccess("扫码成功");
                }
                app.PlayBeep();
                return "YES";
            } else if (result.MessageCode == -100) {
                signFail("请出示正确的二维码");
                app.PlayError();
                return "NO";
            }
        }
        if (app.isWlanMode) {//其他码直接判断是不是签到成功什么的
            if (!result.success) {
                signFail(result.message);
                app.PlayError();
                return "NO";
            }
            if (!result.CanScan) {
                signFail(getString(R.string.notcanscan));
                app.PlayError();
                return "NO";
            }
        } else {
            // -10 opens the entry/exit popup with arguments 0 and -10000 and returns null, leaving
            // the panels unchanged.
            if (result.MessageCode == -10) {
                //启动进场签到,或者离场签到
                popupWindowBySginCount(0, -10000);
                return null;
            } else if (!result.ShouldScan) {
                signFail(getString(R.string.notcanscan));
                app.PlayError();
                return "NO";
            }
        }
        // isSmart suppresses the failure panel and sound for an unsuccessful result. Both callers
        // shown pass false.
        if (!result.success) {
            if (!isSmart) {
                signFail(result.message);
                app.PlayError();
            }
            return null;
        } else if (result.data == null || result.data.size() < 1) {
            // A successful call that matched no attendee is shown as a failure.
            signFail(getString(R.string.no_user));
            app.PlayError();
            return null;
        }

        // Success needs exactly one attendee and a positive logId. A single match with logId 0
        // skips this block and falls through to null with no panel change.
        if (result.data != null && result.data.size() == 1 && result.logId > 0) {
            try {
                signSuccess(result.data.get(0).RealName, result.data.get(0).Company);
                app.PlayBeep();
                mDevicePassManager.pass(result.data.get(0).JoinId+"");
                // Opening the gate with the attendee's JoinId and announcing them happen inside
                // the try, so an exception here is only logged. The function still returns "OK",
                // and the success panel set first remains.
                speak(result.data.get(0), currentSpot);


            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "跳转失败:" + e.toString());
            }
            // 如果重复扫码,不做提示
            if (!result.IsRepeat) {
                app.PlayBeep();
            }
            return "OK";
        }
        // Several matches are never signed in. They show a failure that depends on ShouldScan, and
        // no gate is opened.
        if (result.data != null && result.data.size() > 1) {
            if (result.ShouldScan) {
                signFail("匹配到多个参会人");
                app.PlayError();
                return "OK";
            } else {
                signFail(getString(R.string.notcanscan));
                app.PlayError();
            }

        }

        // Results that fit no case above change nothing on screen.
        return null;
    }

    /**
     * Loads local scan counts for the current event and spot and writes them into the three DES
     * counters. It runs at start-up and after a successful upload.
     */
    private class UpdateStatusTask extends AsyncTask<Void, Void, SpotStatus> {

        @Override
        protected SpotStatus doInBackground(Void... t) {
            try {
                // The preference is read again here rather than using openDes, so the query is
                // skipped entirely when DES is off.
                if ("1".equals(PrefDef.get("des_open", "0"))) {
                    SpotStatus spotStatus = app.Api.db.getPartScanLogCount(MyApp.getInstance().CurrentEventId, MyApp.getInstance().CurrentSpotId);
                    return spotStatus;
                }

            } catch (Exception ex) {
                Log.v(BaseConfig.LogKey, ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(SpotStatus spotStatus) {
            // Null means DES is off or the query failed, and the counters keep their current text.
            if (spotStatus == null) {
                return;
            }
            int signCount = 0;
            int scanCount = 0;
            int uploadCount = 0;
            if (spotStatus != null) {
                signCount = spotStatus.SpotSigninCount;
                scanCount = spotStatus.SpotScanCount;
                uploadCount = spotStatus.uploadCount;
            }
            tvPartSignCount.setText(getString(R.string.des_sign_count, signCount));
            tvPartScanCount.setText(getString(R.string.des_scan_count, scanCount));
            tvUploadCount.setText(getString(R.string.des_upload_count, uploadCount));
        }
    }
    /**
     * 同步数据
     */
    public class SyncPartScanTask extends AsyncTask<Integer, Void, Integer> implements
            DialogInterface.OnCancelListener {
        /**
         * Null when the activity was finishing at start, which is why both dismiss calls check it
         * first.
         */
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {

            // The dialog shows only while the activity is not finishing, and this task is passed
            // as its cancel listener.
            if (RfidQRSignInActivity.this != null
                    && !RfidQRSignInActivity.this.isFinishing())
                mProgressHUD = ProgressHUD.show(
                        RfidQRSignInActivity.this,
                        getResources().getString(R.string.loading_sync), true,
                        false, this);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // Nothing pending to upload returns null, which skips all toasts and the counter
                // refresh.
                if (app.Api.db.getNeedUploadPartScanLogCount(MyApp.getInstance().CurrentEventId) == 0)
                    return null;
                if (!AppNetworkInfo.isNetworkAvailable(RfidQRSignInActivity.this))
                    return -100;
                Log.d("CheckSettingActivity"," ：uploadPartScanLogs");
                // With no event selected (id 0 or below) nothing is uploaded and null is returned.
                if (MyApp.getInstance().CurrentEventId > 0) {
                    MyApp.getInstance().Api.uploadPartScanLogs(MyApp.getInstance().CurrentEventId);
                    return 200;
                }
            } catch (Exception e) {
                Log.d("CheckSettingActivity", e.getMessage()+"");
                return -500;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mProgressHUD != null && mProgressHUD.isShowing())
                mProgressHUD.dismiss();
            // Null covers both the nothing-to-upload and no-event cases: the dialog closes
            // quietly.
            if (result == null)
                return;
            //没网
            if (result == -100) {
                Toast.makeText(RfidQRSignInActivity.this,
                        "本机未同步的数据,请在有网环境下使用...", Toast.LENGTH_LONG).show();
                return;
            }
            //失败
            if (result == -500) {
                Toast.makeText(RfidQRSignInActivity.this,
                        "数据同步失败，请联系会务人员...", Toast.LENGTH_LONG).show();
                return;
            }
            //成功
            if (result == 200) {
                Toast.makeText(RfidQRSignInActivity.this,
                        "数据同步上传成功...", Toast.LENGTH_LONG).show();
            }
            // Reached only after result 200, since -100 and -500 return early. The counters are
            // re-read so the upload count reflects what was sent.
            new UpdateStatusTask().execute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the progress dialog only hides it. The upload task itself keeps running
            // and still delivers its result.
            if (mProgressHUD != null && mProgressHUD.isShowing())
                mProgressHUD.dismiss();
        }
    }
}
