/*
 * Settings screen showing the device name, the logged-in user and account balances, with links to
 * device, proxy, help, about, agreement and privacy pages. onCreate fills the header from MyApp
 * fields and, when not in WLAN mode, starts GetEventTask to fetch the login user for the name and
 * balance labels. The recharge label appears only for a spot login in sign mode 1, and tapping it
 * runs GetEventTask again to get the recharge URL. Logout branches on sign mode: it can refuse,
 * clear local data, or upload an operation log first, then exits and reopens the login screen.
 * Results from the device and equipment screens refresh the device-name labels.
 */
package com.belredex.qiandao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.entry.HYSignInDeviceOperationLog;
import com.belredex.entry.LoginUser;
import com.belredex.entry.ScanLog;
import com.belredex.utils.DevicesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Pattern;

public class SettingActivity extends BaseActivity {

    private static final String TAG = "SettingActivity";
    private View mProxySettingLayout;
    private View mAboutLayout;
    private View mHelpLayout;
    private View mCheckNetWorkLayout;
    /**
     * mApp and app are both assigned from getApplication in onCreate, so they point to the same
     * MyApp object.
     */
    private MyApp mApp;
    private Button mLogoutBtn;
    private TextView mBack;
    private TextView mUserID;
    private View mCurrentUserLayout;
    private View mExternalDevice;
    private RelativeLayout rlEquipment;
    private TextView equipmentEditName;
    private TextView equipmentName1;
    private MyApp app;
    private TextView tvName;
    private TextView tvYe;
    private TextView tvAccountMomey;
    private TextView tvChongzhi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (MyApp) getApplication();
        setContentView(R.layout.setting_layout);
        mCurrentUserLayout = findViewById(R.id.current_login_userLayout);
        rlEquipment = (RelativeLayout) findViewById(R.id.rl_equipment);
        rlEquipment.setOnClickListener(SettingActivity.this);
        equipmentEditName = (TextView) findViewById(R.id.equipment_edit_name);
        equipmentName1 = (TextView) findViewById(R.id.equipment_name_1);
        app = (MyApp) this.getApplication();
        // An edited name is shown with the first six characters of the raw device name in
        // parentheses, e.g. equipmentName "ABCDEFGH" shows "(ABCDEF)"; names shorter than six
        // characters leave that label as it is.
        if (!TextUtils.isEmpty(app.equipmentEditName)) {
            equipmentEditName.setText(app.equipmentEditName);
            if (mApp.equipmentName != null && mApp.equipmentName.length() >= 6) {
                equipmentName1.setText("(" + mApp.equipmentName.substring(0, 6) + ")");
                equipmentName1.setVisibility(View.VISIBLE);
            }
        } else {
            // Without an edited name, the raw device name is shown alone.
            equipmentEditName.setText(mApp.equipmentName);
            equipmentName1.setVisibility(View.GONE);
        }
        // login names of the form "digits-digits" hide the current user row
        boolean isSignNumberAccount = Pattern.matches("^\\d+-\\d+$", mApp.LoginName);
        if (isSignNumberAccount) {
            mCurrentUserLayout.setVisibility(View.GONE);
        } else {
            mCurrentUserLayout.setVisibility(View.VISIBLE);
        }
        // initView must run before mUserID is used just below, because it does that lookup.
        initView();
        String loginUserInfoStr = null;
        // Prefers the real name over the login name in the current_loginer format string.
        if (!TextUtils.isEmpty(mApp.RealName)) {
            loginUserInfoStr = String.format(getString(R.string.current_loginer), mApp.RealName);
        } else {
            loginUserInfoStr = String.format(getString(R.string.current_loginer), mApp.LoginName);
        }
        mUserID.setText(loginUserInfoStr);
        boolean internet = MyApp.getInstance().isWlanMode;
        // In WLAN mode no user fetch happens, so the name and balance labels keep their layout
        // text.
        if (!internet) {
            new GetEventTask().execute(0);
        }
        findViewById(R.id.toUrl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, WebActivity.class);
                intent.putExtra("title", "《示例服务协议》");
                // The timestamp query makes each request URL distinct.
                intent.putExtra("url", "https://sso.service-portal.example/register/agreement?" + System.currentTimeMillis());
                startActivity(intent);
            }
        });
        findViewById(R.id.toUrl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, WebActivity.class);
                intent.putExtra("title", "《用户隐私政策》");
                intent.putExtra("url", "https://static.service-portal.example/mark.html?" + System.currentTimeMillis());
                startActivity(intent);
            }
        });
    }

    private void initView() {

        tvChongzhi = (TextView) findViewById(R.id.tv_chongzhi);
        mBack = (TextView) findViewById(R.id.img_back);
        mUserID = (TextView) findViewById(R.id.tv_current_id);
        mHelpLayout = findViewById(R.id.rl_help);
        mAboutLayout = findViewById(R.id.rl_about);
        mLogoutBtn = (Button) findViewById(R.id.btn_logout);
        mLogoutBtn.setOnClickListener(SettingActivity.this);
        mCheckNetWorkLayout = findViewById(R.id.rl_check_net_work);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvYe = (TextView) findViewById(R.id.tv_ye);
        tvAccountMomey = (TextView) findViewById(R.id.tv_account_momey);
        tvChongzhi.setOnClickListener(SettingActivity.this);
        mAboutLayout.setOnClickListener(SettingActivity.this);
        mHelpLayout.setOnClickListener(SettingActivity.this);
        mCheckNetWorkLayout.setOnClickListener(SettingActivity.this);
        mBack.setOnClickListener(SettingActivity.this);
        mProxySettingLayout = findViewById(R.id.rl_proxy);
        mProxySettingLayout.setOnClickListener(this);


        // Sets the initial state; GetEventTask applies the same rule again after a successful
        // fetch.
        if (app.isSpot && app.SIGN_MODE==1) {
            tvChongzhi.setVisibility(View.VISIBLE);
        } else {
            tvChongzhi.setVisibility(View.GONE);
        }

        mExternalDevice = findViewById(R.id.rl_device);
        mExternalDevice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_logout:
                // Records an analytics event before handling the logout.
                MobclickAgent.onEvent(this, "setting_logout");
                // Mode 3 blocks logout while scan logs for the current event still wait to be
                // synced; the dialog shows their count.
                if (app.SIGN_MODE == 3) {

                    List<ScanLog> unsyn = app.Api.db.GetNeedSynScanLogList(app.CurrentEventId);
                    if (unsyn != null && unsyn.size() > 0) {
                        showDialog(String.format(getString(R.string.offine_mode_dialog_msg), unsyn.size()));
                        return;
                    }
                    mApp.clearAllData();
                } else if (app.isWlanMode || app.isSpot) {
                    mApp.clearAllData();
                } else if (app.SIGN_MODE == 2) {
                    Toast.makeText(this, R.string.switch_online_mode, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Other logins send operation log code 4 in the background, and its
                    // onPostExecute clears the data; the exit and delayed login launch below don't
                    // wait for it.
                    new UpdataPoerationLogTask().execute(4);
                }
                MyApp.getInstance().exit();
                // open the login screen after a 1.5s delay
                Handler handler=new Handler();
                handler.postDelayed(() -> startActivity(new Intent(SettingActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), 1500);
                break;
            case R.id.img_back:
                SettingActivity.this.finish();
                break;
            case R.id.rl_device:
                // The device and equipment screens share request code 101; onActivityResult
                // doesn't check the code.
                Intent intent = new Intent(this, ExternalDeviceSettingsActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.rl_about:
                MobclickAgent.onEvent(this, "setting_about");
                Intent aboutIntent = new Intent(SettingActivity.this, AboutActivity.class);
                SettingActivity.this.startActivity(aboutIntent);
                break;
            case R.id.rl_help:
                MobclickAgent.onEvent(this, "setting_help");
                Intent helpIntent = new Intent(SettingActivity.this, HelpActivity.class);
                SettingActivity.this.startActivity(helpIntent);
                break;
            case R.id.rl_equipment: //设备名称
                Intent intentEquipment = new Intent(SettingActivity.this, EditEquipmentActivity.class);
                startActivityForResult(intentEquipment, 101);
                break;
            case R.id.rl_proxy:
                Intent i = new Intent(this, ProxySettingsActivity.class);
                startActivity(i);
                break;
            case R.id.tv_chongzhi: //充值
                MobclickAgent.onEvent(this, "setting_pay");
                // Type 1 asks GetEventTask to open the recharge page once the user is loaded.
                new GetEventTask().execute(1);
                break;
        }
    }

    /**
     * Fetches the login user off the UI thread and fills the name and balance labels. Type 0 only
     * refreshes labels; type 1 also opens RechargeActivity when a recharge URL is present.
     */
    public class GetEventTask extends AsyncTask<Integer, Void, LoginUser> {
        int type = 0;

        @Override
        protected LoginUser doInBackground(Integer... params) {
            type = params[0];
            return app.Api.getLoginUser();
        }

        @Override
        protected void onPostExecute(LoginUser result) {
            // Kept in mAzList; a null result hides the recharge label and skips every label update
            // below.
            mAzList = result;
            if (mAzList == null) {
                tvChongzhi.setVisibility(View.GONE);

            } else {
                if (app.isSpot && app.SIGN_MODE==1) {
                    tvChongzhi.setVisibility(View.VISIBLE);
                } else {
                    tvChongzhi.setVisibility(View.GONE);
                }

                if (type == 1 && mAzList.getRechargeUrl() != null) {
                    Intent intent = new Intent(SettingActivity.this, RechargeActivity.class);
                    intent.putExtra("RechargeUrl", mAzList.getRechargeUrl());
                    startActivity(intent);
                }
            }
            if (result != null) {
                if (!TextUtils.isEmpty(result.getRealname())) {
                    tvName.setText(result.getRealname());
                }
                if (!TextUtils.isEmpty(result.CompanyCharge)) {
                    // CompanyCharge and getCharge are passed as strings into the format resources;
                    // empty values leave the labels as they were.
                    tvAccountMomey.setText(String.format(getString(R.string.settings_balance), result.CompanyCharge));
                }
                if (!TextUtils.isEmpty(result.getCharge())) {
                    tvYe.setText("(" + String.format(getString(R.string.settings_sms_email_balance), result.getCharge()) + ")");
                }
            }
        }
    }

    /**
     * Last user loaded by GetEventTask; null before the first fetch completes or when it returns
     * none.
     */
    LoginUser mAzList;


    /**
     * Uploads a device operation log for the current event and spot. Any exception becomes a null
     * result, and onPostExecute calls clearAll either way.
     */
    public class UpdataPoerationLogTask extends AsyncTask<Integer, Void, HYSignInDeviceOperationLog> {

        public UpdataPoerationLogTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HYSignInDeviceOperationLog doInBackground(Integer... params) {
            try {
                return app.Api.saveOperationLog(MyApp.getInstance().CurrentEventId, params[0], app.CurrentSpotId);
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(HYSignInDeviceOperationLog result) {
            mApp.clearAll();
        }
    }

    /**
     * Shows a cancelable dialog with a custom layout whose only button dismisses it.
     */
    public void showDialog(String msg) {

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout dialogMsg = (LinearLayout) inflater.inflate(R.layout.offine_mode_show_phone_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.show();
        // The custom layout is set on the window after show, so it replaces the dialog's own
        // content.
        Window window = dialog.getWindow();
        window.setContentView(dialogMsg);
        TextView dialogMsgTxt = ((TextView) dialogMsg.findViewById(R.id.dialog_msg));
        dialogMsgTxt.setText(msg);
        ((TextView) dialogMsg.findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    @Override
    public void onInventory(String code) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK refreshes the labels, whichever screen returned it; without an edited
        // name, the device id from DevicesUtils is shown instead of equipmentName.
        if (resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(app.equipmentEditName)) {
                equipmentEditName.setText(app.equipmentEditName);
                if (mApp.equipmentName != null && mApp.equipmentName.length() >= 6) {
                    equipmentName1.setText("(" + mApp.equipmentName.substring(0, 6) + ")");
                    equipmentName1.setVisibility(View.VISIBLE);
                }
            } else {
                equipmentEditName.setText(DevicesUtils.getDeviceId());
                equipmentName1.setVisibility(View.GONE);
            }
        }
    }
}
