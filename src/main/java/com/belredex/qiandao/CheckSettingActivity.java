/*
 * Settings hub for one check-in station. onCreate copies the current event, spot and counting from
 * the application object and takes the Serializable "spot" extra, starts UpdateStatusTask in the
 * background, then finds the rows and shows or hides them by login name pattern, spot type, LAN
 * mode and SIGN_MODE. onClick sends each row to another screen, some behind permission checks, and
 * onActivityResult may reopen self-help sign-in or refresh the rows. Switching to mode 3 runs in
 * order: dialog, then SignCountTask, then either OffLineTask or a direct switch. Each path ends by
 * writing app.SIGN_MODE, persisting it with saveAllStatus and calling visibilityItemView.
 */
package com.belredex.qiandao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belredex.api.BaseConfig;
import com.belredex.entry.CustomSearchBean;
import com.belredex.entry.Event;
import com.belredex.entry.EventAdminRole;
import com.belredex.entry.EventSync;
import com.belredex.entry.HYSignInDeviceOperationLog;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.UserPermissionEnum;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.service.DownloadService;
import com.belredex.service.UploadPartScanService;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.PublicMehod;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CheckSettingActivity extends BaseActivity {
    private RelativeLayout rlSync;
    private RelativeLayout rlChengeState;
    private RelativeLayout rlSelfCheck;
    private RelativeLayout rlCheckins;
    private RelativeLayout managerWxSigninRelative;
    private RelativeLayout managerSigninRelative;
    private TextView tvChengeState;

    private MyApp app;
    private ImageView imgChengeNetWorkState;
    private TextView imgBack;

    /**
     * Copied from the application object in onCreate and never re-read, so they keep the values
     * current when this screen opened.
     */
    private long eventId;
    private RelativeLayout mSpotSettingLayout;
    private long spotId;
    private int counting;
    /**
     * Starts as the intent extra and can be replaced by SyncTask on its background thread; later
     * clicks pass whichever object is current.
     */
    private Spot spot;
    private RelativeLayout mJoinListLayout;

    private RelativeLayout faceSettingsLayout;
    ToggleButton settingBtn;
    private RelativeLayout rlDesState;
    private Toast toast;
    private ImageView imgDagouState;
    private RelativeLayout rlDagouState;
    private TextView tvDagousState;
    private RelativeLayout rlMessage;
    private TextView tvMessageCount;
    private View mExternalDevice;
    /**
     * Shared progress overlay used by OffLineTask and its EventBus callback; SyncTask keeps its
     * own separate one.
     */
    ProgressHUD mProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_setting_layout);
        app = (MyApp) getApplication();
        eventId = app.CurrentEventId;
        spotId = app.CurrentSpotId;
        counting = app.CurrentSpotCounting;

        // The extra is expected to be present: initView reads spot.UsersType and
        // spot.IsShowJoinList for pattern-matching login names, and several click paths read spot
        // fields.
        spot = (Spot) getIntent().getSerializableExtra("spot");

        // Started before initView and not awaited. Its results land in response and customSearch,
        // which are only read when the participants row is clicked, so a click before it finishes
        // sees them still null.
        new UpdateStatusTask().execute();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Pattern.matches("^\\d+-\\d+$", app.LoginName);
    }

    /**
     * 初始化数据
     */
    private void initView() {
        managerSigninRelative = (RelativeLayout) findViewById(R.id.manager_signin_relative);
        managerSigninRelative.setOnClickListener(this);
        rlSync = (RelativeLayout) findViewById(R.id.rl_sync);
        rlSync.setOnClickListener(this);
        faceSettingsLayout = (RelativeLayout) findViewById(R.id.face_settings_layout);
        faceSettingsLayout.setOnClickListener(this);
        rlDagouState = (RelativeLayout) findViewById(R.id.rl_dagou_state);
        rlDagouState.setOnClickListener(this);
        rlDesState = (RelativeLayout) findViewById(R.id.rl_des_state);
        settingBtn = (ToggleButton) findViewById(R.id.settingBtn);
        if (!app.IsSignCodeEncrypt) {
            //关闭二维码加密
          rlDesState.setVisibility(View.VISIBLE);
        } else {
            rlDesState.setVisibility(View.VISIBLE);
        }
        // The flag is stored as the string "1" or "0", and "0" is the default when absent. Any
        // value other than "1" leaves the toggle off. It is set before the listener at 125 is
        // attached, so this initial setChecked starts no service.
        String des_open = PrefDef.get("des_open", "0");
        if ("1".equals(des_open)) {
            settingBtn.setChecked(true);
        } else {
            settingBtn.setChecked(false);
        }

        // Turning on writes "1" at once and starts the upload service. Turning off writes nothing
        // here: SyncPartScanTask writes "0" only when no part-scan logs are pending. Otherwise it
        // re-checks the toggle, which re-enters this listener with isChecked true.
        settingBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Intent uploadPartScan = new Intent(CheckSettingActivity.this, UploadPartScanService.class);
                startService(uploadPartScan);
                PrefDef.put("des_open", "1");
            } else {
                new SyncPartScanTask().execute();
            }
        });
        tvDagousState = (TextView) findViewById(R.id.tv_dagou_state);
        rlChengeState = (RelativeLayout) findViewById(R.id.rl_change_sign_state);
        tvChengeState = (TextView) findViewById(R.id.tv_change_sign_state);
        tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
        rlChengeState.setOnClickListener(this);
        rlSelfCheck = (RelativeLayout) findViewById(R.id.rl_self_check);
        rlSelfCheck.setOnClickListener(this);
        mJoinListLayout = (RelativeLayout) findViewById(R.id.rl_participants);
        mJoinListLayout.setOnClickListener(this);

        rlCheckins = (RelativeLayout) findViewById(R.id.rl_checkins);
        rlCheckins.setOnClickListener(this);

        mSpotSettingLayout = (RelativeLayout) findViewById(R.id.spot_settings_layout);
        mSpotSettingLayout.setOnClickListener(this);
        rlMessage = (RelativeLayout) findViewById(R.id.rl_message);
        rlMessage.setOnClickListener(this);

        managerWxSigninRelative = (RelativeLayout) findViewById(R.id.manager_wx_signin_relative);
        managerWxSigninRelative.setOnClickListener(this);

        // A login name made of digits, a hyphen and digits (for example "12-7") takes the first
        // branch. Any other name, such as "admin", hides the message row and shows the
        // manager_wx_signin_relative row and the participants row.
        if (Pattern.matches("^\\d+-\\d+$", app.LoginName)) {
            // Only spot type 4 shows the sync row here. visibilityItemView at 189 runs afterwards
            // and sets rlSync again, so its choice is the one that stays.
            boolean show = app.spotType == 4;
            int userType = spot.UsersType;//0所有人，1使用后台分配用户列表
            long[] UsersList = spot.UsersList;
            if (show) {
                rlSync.setVisibility(View.VISIBLE);
                if (1 == userType) {
                    if (UsersList != null && UsersList.length > 0) {

                    }
                }
            } else {
                rlSync.setVisibility(View.GONE);
            }
            if (spot.IsShowJoinList) {
                mJoinListLayout.setVisibility(View.VISIBLE);
            } else {
                mJoinListLayout.setVisibility(View.GONE);
            }
            managerWxSigninRelative.setVisibility(View.GONE);
        } else {
            rlMessage.setVisibility(View.GONE);
            managerWxSigninRelative.setVisibility(View.VISIBLE);
            mJoinListLayout.setVisibility(View.VISIBLE);
        }
        imgBack = (TextView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        imgChengeNetWorkState = (ImageView) findViewById(R.id.img_chenge_network_state);
        imgDagouState = (ImageView) findViewById(R.id.img_dagou_state);
        // The face settings row needs both the module list to contain "26" and face sign-in to be
        // enabled. A null module list hides it.
        if (app.EnableModules != null && app.EnableModules.contains("26") && app.IsOpenFaceSign) {
            faceSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            faceSettingsLayout.setVisibility(View.GONE);
        }
        // Must come after imgChengeNetWorkState is looked up at 182, since it sets that image. It
        // also overrides the rlSync and managerSigninRelative visibility chosen above.
        visibilityItemView();

        //外接设备

        mExternalDevice = findViewById(R.id.rl_device);
        mExternalDevice.setOnClickListener(this);

    }

    /**
     * Recomputes the mode-dependent rows from app.isWlanMode and app.SIGN_MODE. It is called on
     * setup, after the mode screen returns RESULT_OK, and after either path that sets SIGN_MODE to
     * 3. LAN mode always shows sync and spot settings, hides the manager and dagou rows, and shows
     * a fixed label.
     */
    private void visibilityItemView() {
        if (app.isWlanMode) {
            rlSync.setVisibility(View.VISIBLE);
            mSpotSettingLayout.setVisibility(View.VISIBLE);
            managerSigninRelative.setVisibility(View.GONE);
            imgChengeNetWorkState.setImageResource(R.drawable.icon_off_line);
            rlDagouState.setVisibility(View.GONE);
            tvChengeState.setText(getString(R.string.wlan_no_change));
        } else {
            // Outside LAN mode, spot accounts hide spot settings and see the manager row only in
            // online mode (SIGN_MODE 1).
            mSpotSettingLayout.setVisibility(app.isSpot ? View.GONE : View.VISIBLE);
            if (app.SIGN_MODE == 1) {
                rlSync.setVisibility(View.VISIBLE);
                if (app.isSpot) {
                    managerSigninRelative.setVisibility(View.VISIBLE);
                } else {
                    managerSigninRelative.setVisibility(View.GONE);
                }
            } else {
                rlSync.setVisibility(View.GONE);
                managerSigninRelative.setVisibility(View.GONE);
            }
            // Any mode other than 1 or 2 gets the smart label here. The chain below then sets the
            // icon and label again for modes 1 to 3, so a mode outside 1–3 keeps this label and
            // the icon from before.
            tvChengeState.setText(app.SIGN_MODE == 1 ? getString(R.string.online_check_in) : (app.SIGN_MODE == 2 ? getString(R.string.Offline_Check_In) : getString(R.string.Smart_Check_In)));
            if (app.SIGN_MODE == 1) {
                imgChengeNetWorkState.setImageResource(R.drawable.icon_on_line);
                tvChengeState.setText(getString(R.string.online_check_in));
            } else if (app.SIGN_MODE == 2) {
                imgChengeNetWorkState.setImageResource(R.drawable.icon_off_line);
                tvChengeState.setText(getString(R.string.Offline_Check_In));
            } else if (app.SIGN_MODE == 3) {
                imgChengeNetWorkState.setImageResource(R.drawable.icon_smart);
                tvChengeState.setText(getString(R.string.Smart_Check_In));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; each case below then matches one row id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_sync:
                SyncTask task = new SyncTask();
                task.execute();
                break;
            case R.id.rl_change_sign_state:
                // The mode cannot be changed in LAN mode, so the screen shows a toast and returns
                // without opening the mode screen.
                if (app.isWlanMode) {
                    Toast.makeText(this, R.string.Lanwork_No_Need_Switch, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent sginWayActivity = new Intent(this, SiginModeActivity.class);
                sginWayActivity.putExtra("spot", spot);
                // Request 110 is matched in onActivityResult to refresh the rows when the mode
                // screen returns RESULT_OK.
                startActivityForResult(sginWayActivity, 110);
                break;
            case R.id.rl_dagou_state:
                // In modes other than 3, the confirm dialog leads to the switch into mode 3. In
                // mode 3 the row opens the sign-way screen instead.
                if (app.SIGN_MODE != 3) {
                    dialog();
                } else {
                    Intent sginWay = new Intent(CheckSettingActivity.this, SiginWayActivity.class);
                    sginWay.putExtra("spot", spot);
                    startActivity(sginWay);
                }
                break;
            case R.id.manager_wx_signin_relative:
                startActivity(new Intent(this, WXScanSettingsActivity.class));
                break;
            case R.id.rl_participants:
                // If the permission is missing, the screen shows the permission dialog and
                // returns, so no analytics event is sent and nothing opens.
                boolean pCheckPermission = CheckPermissionUtils.checkPermission(EventAdminRole.JoinCanList);
                if (!pCheckPermission) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }
                MobclickAgent.onEvent(this, "toolBox_eventUserList");
                Intent intent = new Intent(this, EventUsersActivity.class);
                intent.putExtra("ShowType", 0);
                intent.putExtra("EventId", app.CurrentEventId);
                // response is null if UpdateStatusTask has not finished, failed, or skipped the
                // fetch in LAN mode. In that case the upload URL and status extras are left out,
                // while customSearch is passed even when null.
                if (response != null) {
                    intent.putExtra("UploadEventListUrl", response.UploadEventListUrl);
                    intent.putExtra("SpotStatus", response);
                }
                intent.putExtra("customSearch", customSearch);
                intent.putExtra("spot", spot);
                intent.putExtra("from_checksetting", true);
                startActivity(intent);
                break;
            case R.id.rl_checkins:
                // 签到日志功能权限控制
                if (!CheckPermissionUtils.checkPermission(UserPermissionEnum.SignInlog)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }
                MobclickAgent.onEvent(this, "toolBox_scanLog");
                Intent startCheckinsActivity = new Intent(this, CheckinsActivity.class);
                startCheckinsActivity.putExtra("ShowType", 0);
                startCheckinsActivity.putExtra("EventId", app.CurrentEventId);
                startCheckinsActivity.putExtra("spot", spot);
                startActivity(startCheckinsActivity);
                break;
            case R.id.manager_signin_relative: // 签到点设置
                if (!CheckPermissionUtils.checkPermission(UserPermissionEnum.SetSignInPoint)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }
                Intent manageIntent = new Intent(this, SpotsManager.class);
                // The event is read from the local database by the id captured in onCreate.
                // Request code 100 is passed with it.
                Event eventByEventId = app.Api.db.GetEventByEventId(eventId);
                manageIntent.putExtra("Event_id", eventId);
                manageIntent.putExtra("Event", eventByEventId);
                startActivityForResult(manageIntent, 100);
                break;

            case R.id.rl_self_check:
                MobclickAgent.onEvent(this, "toolBox_buffetSign");
                // 局域网模式下，若已有打印设置且签到点动作大于2，先进入打印机设置界面
                if (app.isWlanMode) {
                    // Only LAN mode with a non-empty print setting and a spot action above 2 opens
                    // printer settings first. For example, SpotAction 3 with a print setting goes
                    // to the printer screen, while SpotAction 2 goes straight to self-help
                    // sign-in.
                    boolean isSet = !TextUtils.isEmpty(spot.PrintSetting) && spot.SpotAction > 2;
                    if (isSet) {
                        startActivityForResult(new Intent(this, PrinterSettingsActivity.class), 1000);
                    } else {
                        Intent startSelfHelpSignInActivity = new Intent(this, SelfHelpSignInActivity.class);
                        startSelfHelpSignInActivity.putExtra("spot", spot);
                        startActivity(startSelfHelpSignInActivity);
                    }
                } else {
                    Intent startSelfHelpSignInActivity = new Intent(this, SelfHelpSignInActivity.class);
                    startSelfHelpSignInActivity.putExtra("spot", spot);
                    startActivity(startSelfHelpSignInActivity);
                }

                break;
            case R.id.spot_settings_layout:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.face_settings_layout:
                startActivity(new Intent(this, FaceSettingActivity.class));
                break;
            case R.id.rl_message:
                startActivity(new Intent(this, MessageLogActivity.class));
                break;
            case R.id.rl_device:
                //外接设备
                startActivityForResult(new Intent(CheckSettingActivity.this, ExternalDeviceSettingsActivity.class), 101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These checks test resultCode, not requestCode, so any screen started for a result that
        // returns 100 or 200 triggers the same delayed launch.
        if (resultCode == 100) {

            // Handler() binds to the looper of the calling thread, here the main thread. The
            // self-help screen therefore opens on the UI thread 800 ms after this callback.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    Intent startSelfHelpSignInActivity = new Intent(CheckSettingActivity.this, SelfHelpSignInActivity.class);
                    startSelfHelpSignInActivity.putExtra("spot", spot);
                    startActivity(startSelfHelpSignInActivity);
                }
            };

            handler.postDelayed(runnable, 800);
        }

        if (resultCode == 200) {

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    Intent startSelfHelpSignInActivity = new Intent(CheckSettingActivity.this, SelfHelpSignInActivity.class);
                    startSelfHelpSignInActivity.putExtra("spot", spot);
                    startActivity(startSelfHelpSignInActivity);
                }
            };

            handler.postDelayed(runnable, 800);
        }

        // Only the mode screen (request 110) returning RESULT_OK refreshes the mode rows; other
        // requests leave them as they are.
        if (resultCode == RESULT_OK && requestCode == 110) { //签到模式切换
            visibilityItemView();
        }
    }
    /**
     * Decides whether the encryption toggle may be switched off by counting part-scan logs still
     * waiting to upload for this event.
     */
    public class SyncPartScanTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // Results: null means nothing is pending, -10 means logs are pending, and -500
                // means the query threw. For example, a count of 3 returns -10, so the toggle
                // flips back on.
                int count = app.Api.db.getNeedUploadPartScanLogCount(eventId);
                if (count == 0) {
                    return null;
                }
                return -10;
            } catch (Exception e) {
                Log.d("CheckSettingActivity", e.toString());
                return -500;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == null) {
                PrefDef.put("des_open", "0");
            } else if (result == -10) {
                Toast.makeText(CheckSettingActivity.this, "本机未同步的数据,请先上传数据...", Toast.LENGTH_LONG).show();
                // Turning the toggle back on fires its listener, which starts the upload service
                // and writes "1" again, so the pending logs get another upload attempt.
                CheckSettingActivity.this.settingBtn.setChecked(true);
            } else if (result == -100) {
                Toast.makeText(CheckSettingActivity.this, "本机未同步的数据,请在有网环境下使用...", Toast.LENGTH_LONG).show();
                CheckSettingActivity.this.settingBtn.setChecked(true);
            } else if (result == -500) {
                Toast.makeText(CheckSettingActivity.this, "数据同步失败，请联系会务人员...", Toast.LENGTH_LONG).show();
                CheckSettingActivity.this.settingBtn.setChecked(true);
            }
        }
    }
    /**
     * Confirmation before switching into mode 3. Confirm dismisses the dialog and runs
     * SignCountTask; cancel only dismisses it.
     */
    private void dialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.apply_show_mode_dialog_msg, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        // The dialog is shown before its window content is replaced, because an AlertDialog builds
        // its own content on show and would overwrite a layout set earlier.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
        tvMsg.setText(getString(R.string.dagou_tip));
        TextView confirmButton = (TextView) layout
                .findViewById(R.id.dialog_ok);
        confirmButton.setText(getString(R.string.queren));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new SignCountTask().execute();
            }
        });
        TextView cancelButton = (TextView) layout
                .findViewById(R.id.dialog_cancel);
        cancelButton.setText(getString(R.string.cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Fetches the event's sign-in count from the server to decide whether the switch to mode 3 may
     * go ahead.
     */
    public class SignCountTask extends AsyncTask<Integer, Void, Integer> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // It returns null when there is no network or the call throws, since the exception
                // is swallowed. The count is only fetched when online.
                if (AppNetworkInfo.isNetworkAvailable(CheckSettingActivity.this)) {
                    int signCount = app.Api.getSignCount(app.CurrentEventId, app.ScrmCompanyId);
                    return signCount;
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A count of zero or less, such as 0, opens the popup and stops the switch. Null, from
            // being offline or a failure, is not blocked and falls through to the switch below.
            if(result != null&&result<=0){
                popupWindowBySginCount(result,-100000);
                return ;
            }
            // From online mode, data is synced to local storage first and OffLineTask sets mode 3
            // if that succeeds. From offline mode, the switch to 3 happens at once with a download
            // service start. Any other mode does nothing.
            if (app.SIGN_MODE == 1) {
                // 在线切换到离线同步数据
                OffLineTask task = new OffLineTask(3);
                task.execute();
            } else if (app.SIGN_MODE == 2) {
                Intent mIntent = new Intent(CheckSettingActivity.this, DownloadService.class);
                startService(mIntent);
                app.SIGN_MODE = 3;
                app.saveAllStatus();
                app.PlayBeep();
                visibilityItemView();
            }
        }
    }

    /**
     * Written by UpdateStatusTask and read only by the participants click. Both stay null in LAN
     * mode or until the fetch completes.
     */
    SpotStatus response = null;
    com.belredex.entry.CustomSearchBean customSearch;

    /**
     * Loads manager data and custom search fields for the current event and user, and only outside
     * LAN mode.
     */
    private class UpdateStatusTask extends AsyncTask<Void, Void, SpotStatus> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SpotStatus doInBackground(Void... params) {
            try {
                // Reads LAN mode from the singleton rather than the app field; the same
                // application object is expected.
                if (!MyApp.getInstance().isWlanMode) {
                    response = app.Api.GetEventManagerData(app.CurrentEventId,
                            app.UserId, false);
                    customSearch = app.Api.getCustomSearchField();
                }
            } catch (Exception e) {
                // A failure is only logged, so response and customSearch may stay null or only
                // response may be set.
                Log.v(BaseConfig.LogKey, e.toString());
            }
            return response;
        }

        /**
         * Does nothing; the results are used only through the fields.
         */
        @Override
        protected void onPostExecute(SpotStatus response) {
        }
    }



    /**
     * Sends one device operation log entry for the current event and spot, with the operation type
     * taken from params[0]. The result is ignored and failures are swallowed; OffLineTask passes 6
     * after a successful switch.
     */
    public class UpdataPoerationLogTask extends AsyncTask<Integer, Void, HYSignInDeviceOperationLog> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HYSignInDeviceOperationLog doInBackground(Integer... params) {
            try {
                HYSignInDeviceOperationLog log = app.Api.saveOperationLog(MyApp.getInstance().CurrentEventId, params[0], spot.SpotId);
                return log;
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(HYSignInDeviceOperationLog result) {
        }
    }


    /**
     * Refreshes the spot and its user list while a progress overlay is shown, then reports "OK"
     * regardless of what the calls returned.
     */
    public class SyncTask extends AsyncTask<String, Void, String> {
        /**
         * This field is separate from the activity's own mProgressHUD, so dismiss at 580 closes
         * only this task's overlay.
         */
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(CheckSettingActivity.this,
                    getString(R.string.lable_Syn), true, false, null);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (app.isWlanMode) {
                // LAN mode loads up to 2000 users through the LAN API with the current spot. The
                // spot info fetched after it is not stored.
                app.wlanApi.getEventUserListData(eventId, 0, "",
                        0, 2000, true, spot);
                app.Api.GetOneSpoInfo(eventId, app.CurrentSpotId);
            } else {
                if (!app.isSpot) {
                    // A non-spot account logs in again to obtain its spot. A spot account keeps
                    // the old spot when the fetched list is null or empty.
                    spot = app.Api.loginUser(app.LoginName, app.wlanPass);
                } else {
                    List<Spot> spots = app.Api.GetOneSpoInfo(
                            eventId, app.CurrentSpotId);
                    if (spots != null && spots.size() > 0) {
                        spot = spots.get(0);
                    }
                }
                // The user list is pulled with the spot chosen above, so a spot refreshed at 564
                // or 569 is used for this download.
                app.Api.getEventUserListData(eventId, -1, "",
                        0, 2000, true, spot);
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressHUD.dismiss();
        }

    }


    /**
     * Syncs server users and scan logs to local storage, and on success switches the app to mode 3
     * (smart check-in).
     */
    public class OffLineTask extends AsyncTask<String, Void, String> {
        int mode;

        public OffLineTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            // Assigns the activity-level overlay, because onEventMainThread below updates that
            // field.
            mProgressHUD = ProgressHUD.show(CheckSettingActivity.this,
                    getString(R.string.lable_Syn), true, false, null);
            super.onPreExecute();
        }

        /**
         * Receives sync progress through EventBus while the task is registered. If both counts are
         * non-zero, the log count message wins because it is set last. The UI update is posted
         * with runOnUiThread since events may arrive off the main thread.
         */
        @Subscribe
        public void onEventMainThread(EventSync event) {
            Log.d("567", "----->>>>onEventMainThread=" + event);
            if (event == null) {
                return;
            }
            final int synCount = event.syncCount, syncLogCount = event.syncLogCount;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (synCount != 0) {
                        mProgressHUD.setMessage(getString(R.string.sync_count_msg, synCount));
                    }
                    if (syncLogCount != 0) {
                        mProgressHUD.setMessage(getString(R.string.sync_log_count_msg, syncLogCount));
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // Registration happens before the network check, so even the early return reaches the
            // unregister in onPostExecute.
            EventBus.getDefault().register(this);
            // A non-null return is an error message, and null means success.
            if (!AppNetworkInfo.isNetworkAvailable(CheckSettingActivity.this)) {
                return getString(R.string.tips_getdataerror_nowifi);
            }
            try {
                // The order is fixed: duplicate users are removed, users are pulled (by spot
                // account or all users), then scan logs are pulled. A scan-log failure is only
                // logged and does not fail the switch.
                app.Api.RemoveSameUser(app.CurrentEventId);
                if (!app.isSpot) {
                    app.Api.GetUserListBySpotAccount(app.CurrentEventId,
                            app.CurrentSpotId, spot);
                } else {
                    app.Api.SynRemoteAllUser2Local(app.CurrentEventId);
                }
                try {
                    app.Api.SynScanLogToLocal(app.CurrentEventId,
                            app.CurrentSpotId, app.CurrentSpotCounting);
                } catch (Exception e) {
                    Log.v(BaseConfig.LogKey, e.toString());
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(BaseConfig.LogKey, e.toString());
                return getString(R.string.tips_getdataerror_);
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            EventBus.getDefault().unregister(this);
            // On failure the screen shows a centered toast and plays the error sound, and
            // SIGN_MODE is left unchanged.
            if (result != null) {
                toast = Toast.makeText(CheckSettingActivity.this, result,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                app.PlayError();
                return;
            } else {
                MobclickAgent.onEvent(CheckSettingActivity.this,"toolBox_offlineModel");
                // Success starts the download service, sets and persists mode 3, beeps, records
                // operation 6 and refreshes the rows.
                Intent mIntent = new Intent(CheckSettingActivity.this, DownloadService.class);
                startService(mIntent);
                app.SIGN_MODE = 3;
                app.saveAllStatus();
                app.PlayBeep();

                new UpdataPoerationLogTask().execute(6);

                visibilityItemView();
            }
        }

    }

    /**
     * Inventory callbacks are ignored on this screen.
     */
    @Override
    public void onInventory(String value) {

    }
}
