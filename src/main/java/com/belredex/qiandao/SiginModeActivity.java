/*
 * Lets the user switch the app-wide sign-in mode stored in `app.SIGN_MODE`, among the values 1, 2
 * and 3 that the on, off and smart buttons show. Each click first runs `SignCountTask` to ask the
 * server for a sign-in count. A non-positive count opens a popup; otherwise the requested type and
 * the current mode choose the next step. That step is `OffLineTask` (download users and scan
 * logs), `OnlineTask` (upload scan logs), a confirmation dialog leading to `SyncTask`, or a direct
 * switch. Successful paths save the new mode, set `RESULT_OK` and finish. `OffLineTask` and
 * `SyncTask` subscribe to the default EventBus while they run, so `EventSync` progress reaches
 * their progress dialog.
 */
package com.belredex.qiandao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belredex.api.BaseConfig;
import com.belredex.entry.EventSync;
import com.belredex.entry.HYSignInDeviceOperationLog;
import com.belredex.entry.ScanLog;
import com.belredex.entry.Spot;
import com.belredex.service.DownloadService;
import com.belredex.utils.AppNetworkInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择签到模式
 */
public class SiginModeActivity extends BaseActivity {

    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.rl_change_sign_off_state)
    RelativeLayout rlChangeSignOffState;
    @Bind(R.id.rl_change_sign_on_state)
    RelativeLayout rlChangeSignOnState;
    @Bind(R.id.rl_change_sign_state)
    RelativeLayout rlChangeSignState;
    @Bind(R.id.selectEventLabel)
    TextView selectEventLabel;
    @Bind(R.id.img_chenge_network_state)
    ImageView imgChengeNetworkState;
    @Bind(R.id.box_smart)
    Button boxSmart;
    @Bind(R.id.img_chenge_on_network_state)
    ImageView imgChengeOnNetworkState;
    @Bind(R.id.box_on)
    Button boxOn;
    @Bind(R.id.img_chenge_off_network_state)
    ImageView imgChengeOffNetworkState;
    @Bind(R.id.box_off)
    Button boxOff;

    /**
     * Shared application object that holds the mode, the current event and spot ids, the API and
     * the database.
     */
    MyApp app;
    /**
     * Activity-level progress dialog. Only `OffLineTask` shows this one; `OnlineTask` and
     * `SyncTask` keep their own, so `onDestroy` dismisses only this one.
     */
    ProgressHUD mProgressHUD;
    Spot spot;
    /**
     * Holds the most recently shown toast from any of the tasks; each new message replaces the
     * reference.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sigin_mode);
        ButterKnife.bind(this);
        app = MyApp.getInstance();
        // The spot comes from the launching intent. `OffLineTask` and `UpdataPoerationLogTask`
        // read it later.
        spot = (Spot) getIntent().getSerializableExtra("spot");

        imgBack.setOnClickListener(this);
        rlChangeSignOffState.setOnClickListener(this);
        rlChangeSignOnState.setOnClickListener(this);
        rlChangeSignState.setOnClickListener(this);

        boxOff.setOnClickListener(this);
        boxOn.setOnClickListener(this);
        boxSmart.setOnClickListener(this);

        // Exactly one button is marked selected, matching the stored mode: 2 for off, 1 for on, 3
        // for smart.
        boxOff.setSelected(app.SIGN_MODE == 2);
        boxOn.setSelected(app.SIGN_MODE == 1);
        boxSmart.setSelected(app.SIGN_MODE == 3);

        int currentSignMode = app.SIGN_MODE;
    }

    /**
     * Each button and its surrounding row start the same request type: 1 for off, 2 for on, 3 for
     * smart. Every request goes through the server count check first.
     */
    @Override
    public void onClick(View v) {
        // Base-class click handling runs before the mode switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.box_off:
            case R.id.rl_change_sign_off_state:
                // 选择线下签到
                new SignCountTask(1).execute();
                break;
            case R.id.box_on:
            case R.id.rl_change_sign_on_state:
                // 选择线上签到
                new SignCountTask(2).execute();
                break;
            case R.id.box_smart:
            case R.id.rl_change_sign_state:
                new SignCountTask(3).execute();
                break;
        }
    }

    /**
     * `type` is the requested mode from the click, not a mode value. For example, type 1 (off) can
     * end with `SIGN_MODE` set to 2.
     */
    public class SignCountTask extends AsyncTask<Integer, Void, Integer> {
        public int type;

        public SignCountTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns the server count, or null when there is no network or the call throws. The
         * execute parameters are not used.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                if (AppNetworkInfo.isNetworkAvailable(SiginModeActivity.this)) {
                    return app.Api.getSignCount(app.CurrentEventId, app.ScrmCompanyId);
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

        }

        /**
         * A null result skips the popup and continues as if the count were positive. Only a real
         * count of 0 or less, for example 0, calls `popupWindowBySginCount` with that count and
         * -100000.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (result != null && result <= 0) {
                popupWindowBySginCount(result, -100000);
            } else {
                // Combinations not handled below do nothing, for example type 1 while the mode is
                // already 2, or type 2 while it is already 1.
                if (type == 1) {
                    if (app.SIGN_MODE == 1) {
                        new OffLineTask(2).execute();
                    } else if (app.SIGN_MODE == 3) {
                        dialog();
                    }
                } else if (type == 2) {
                    // From mode 2 the upload starts with no network check here, because
                    // `OnlineTask` shows the no-network toast itself. From mode 3 the check is
                    // made first and only a toast is shown when offline.
                    if (app.SIGN_MODE == 2) {
                        new OnlineTask().execute();
                    } else if (app.SIGN_MODE == 3) {
                        if (AppNetworkInfo.isNetworkAvailable(SiginModeActivity.this)) {
                            new OnlineTask().execute();
                        } else {
                            Toast.makeText(SiginModeActivity.this, getString(R.string.tips_getdataerror_nowifi), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (type == 3) {
                    // From mode 1, smart mode needs the full download through `OffLineTask(3)`.
                    // From mode 2 the switch is immediate.
                    if (app.SIGN_MODE == 1) {
                        new OffLineTask(3).execute();
                    } else if (app.SIGN_MODE == 2) {
                        // The direct switch from 2 to 3 starts `DownloadService` and saves the
                        // mode without any download here and without an operation log entry.
                        boxOn.setSelected(false);
                        boxOff.setSelected(false);
                        boxSmart.setSelected(true);
                        Intent intent = new Intent(SiginModeActivity.this, DownloadService.class);
                        startService(intent);
                        app.SIGN_MODE = 3;
                        app.saveAllStatus();
                        app.PlayBeep();
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Uploads the event's scan logs and, on success, switches to mode 1. Being its own cancel
     * listener lets it pass itself to `ProgressHUD.show`, but the handler does nothing.
     */
    private class OnlineTask extends AsyncTask<String, Void, Integer> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(SiginModeActivity.this, getString(R.string.lable_Syn), true, false, this);
            super.onPreExecute();
        }

        /**
         * Returns the value from `SynScanLog`, or -1 if it throws, so any negative value means
         * failure.
         */
        @Override
        protected Integer doInBackground(String... params) {
            int result = -1;
            try {
                result = app.Api.SynScanLog(app.CurrentEventId);
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, e.toString());
                e.printStackTrace();
                result = -1;
            }
            return result;
        }

        /**
         * Network availability is checked after the upload. With no network, the no-wifi toast
         * wins even if the upload returned a count.
         */
        @Override
        protected void onPostExecute(Integer result) {

            mProgressHUD.dismiss();
            if (!AppNetworkInfo.isNetworkAvailable(SiginModeActivity.this)) {
                toast = Toast.makeText(SiginModeActivity.this, getString(R.string.tips_getdataerror_nowifi), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else  if (result < 0) {
                toast = Toast.makeText(SiginModeActivity.this, getString(R.string.tips_getdataerror_), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else if (!AppNetworkInfo.isNetworkAvailable(SiginModeActivity.this)) {
                toast = Toast.makeText(SiginModeActivity.this, getString(R.string.tips_getdataerror_), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else {
                // A non-negative result is shown as the synced count. For example, 12 shows
                // `format_synresult` with 12, logs operation 5 and sets the mode to 1.
                toast = Toast.makeText(SiginModeActivity.this, getString(R.string.format_synresult, result), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                MobclickAgent.onEvent(SiginModeActivity.this, "toolBox_onlineModel");
                new UpdataPoerationLogTask().execute(5);
                app.SIGN_MODE = 1;
                app.saveAllStatus();
                app.PlayBeep();
                setResult(RESULT_OK, new Intent());
                finish();
                return;
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    /**
     * Records a device operation on the server for the current event and spot. The code passed to
     * `execute` is 5 after switching on and 6 after switching off or to smart. The result is
     * ignored, and any exception yields null.
     */
    public class UpdataPoerationLogTask extends AsyncTask<Integer, Void, HYSignInDeviceOperationLog> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HYSignInDeviceOperationLog doInBackground(Integer... params) {
            try {
                return app.Api.saveOperationLog(MyApp.getInstance().CurrentEventId, params[0], spot.SpotId);
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(HYSignInDeviceOperationLog result) {
        }
    }

    /**
     * Downloads users and scan logs to local storage. Then it sets the mode to `mode`, which is 2
     * for off or 3 for smart.
     */
    public class OffLineTask extends AsyncTask<String, Void, String> {
        int mode;

        public OffLineTask(int mode) {
            this.mode = mode;
        }

        /**
         * Shows the activity-level dialog with no cancel listener, so `onDestroy` can dismiss it.
         */
        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(SiginModeActivity.this, getString(R.string.lable_Syn), true, false, null);
            super.onPreExecute();
        }

        @Subscribe
        public void onEventMainThread(EventSync eventSync) {
            Log.d("567", "----->>>>onEventMainThread=" + eventSync);
            if (eventSync == null) return;
            final int synCount = eventSync.syncCount;
            final int syncLogCount = eventSync.syncLogCount;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If both counts are non-zero, the log-count message is set second and is the
                    // one left showing.
                    if (synCount != 0) {
                        mProgressHUD.setMessage(getString(R.string.sync_count_msg, synCount));
                    }
                    if (syncLogCount != 0) {
                        mProgressHUD.setMessage(getString(R.string.sync_log_count_msg, syncLogCount));
                    }
                }
            });
        }

        /**
         * Returns null on success or a message to show on failure. Registering before the network
         * check means every run, including the offline case, registers once, which `onPostExecute`
         * balances with a single `unregister`.
         */
        @Override
        protected String doInBackground(String... params) {
            EventBus.getDefault().register(OffLineTask.this);
            if (!AppNetworkInfo.isNetworkAvailable(SiginModeActivity.this)) {
                return getString(R.string.tips_getdataerror_nowifi);
            } else {
                try {
                    app.Api.RemoveSameUser(app.CurrentEventId);
                    // Without `isSpot`, only the users for the current spot account are fetched;
                    // otherwise all remote users for the event are copied locally.
                    if (!app.isSpot) {
                        app.Api.GetUserListBySpotAccount(app.CurrentEventId, app.CurrentSpotId, spot);
                    } else {
                        app.Api.SynRemoteAllUser2Local(app.CurrentEventId);
                    }
                    // A failure while copying scan logs is only logged, so the switch still
                    // succeeds with the users already downloaded.
                    try {
                        app.Api.SynScanLogToLocal(app.CurrentEventId, app.CurrentSpotId, app.CurrentSpotCounting);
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
        }

        @Override
        protected void onPostExecute(String result) {
            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            // Unregistering happens before the result branches, so the task stops receiving
            // `EventSync` whether it failed or succeeded.
            EventBus.getDefault().unregister(this);
            if (result != null) {
                toast = Toast.makeText(SiginModeActivity.this, result, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                app.PlayError();
            } else {
                MobclickAgent.onEvent(SiginModeActivity.this, "toolBox_offlineModel");
                // Only modes 2 and 3 are handled. Any other value still saves, beeps, logs
                // operation 6 and finishes without changing `SIGN_MODE`.
                if (mode == 2) {
                    app.SIGN_MODE = 2;
                    boxOn.setSelected(false);
                    boxOff.setSelected(true);
                    boxSmart.setSelected(false);
                } else if (mode == 3) {
                    Intent intent = new Intent(SiginModeActivity.this, DownloadService.class);
                    startService(intent);
                    app.SIGN_MODE = 3;
                    boxOn.setSelected(false);
                    boxOff.setSelected(false);
                    boxSmart.setSelected(true);
                }
                app.saveAllStatus();
                app.PlayBeep();
                new UpdataPoerationLogTask().execute(6);
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * Uploads pending scan logs, then reloads users and scan logs from the server, and sets the
     * mode to 2. It is started only from the confirmation dialog.
     */
    public class SyncTask extends AsyncTask<Integer, Void, String> {
        /**
         * This field hides the activity's `mProgressHUD`, so `onDestroy` does not dismiss this
         * dialog.
         */
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(SiginModeActivity.this, getResources().getString(R.string.loading_sync), true, true, null);
        }

        /**
         * Runs on the posting thread like `OffLineTask`'s handler; the dialog is updated on the UI
         * thread, and a non-zero log count replaces the count message.
         */
        @Subscribe
        public void onEventMainThread(EventSync eventSync) {
            Log.d("567", "----->>>>onEventMainThread=" + eventSync);
            if (eventSync == null) return;
            final int synCount = eventSync.syncCount;
            final int syncLogCount = eventSync.syncLogCount;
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

        /**
         * Registration is inside the try, so a failure at any step comes back as the generic error
         * message.
         */
        @Override
        protected String doInBackground(Integer... params) {
            try {
                EventBus.getDefault().register(SyncTask.this);
                if (!AppNetworkInfo.isNetworkAvailable(SiginModeActivity.this)) {
                    return getString(R.string.tips_getdataerror_nowifi);
                } else {

                    // 上传离线数据
                    MyApp.getInstance().Api.SynScanLog(MyApp.getInstance().CurrentEventId);
                    // After the upload, the database is asked again for scan logs still waiting to
                    // sync. The local data is reloaded only when none remain, so unsent logs are
                    // not overwritten.
                    List<ScanLog> scanLogListV2 = MyApp.getInstance().Api.db.GetNeedSynScanLogList(MyApp.getInstance().CurrentEventId);
                    // A null or empty pending list allows the download. For example, 3 pending
                    // logs return `faild` and leave the mode unchanged.
                    if (scanLogListV2 == null || scanLogListV2.size() == 0) {
                        app.Api.SynRemoteAllUser2Local(app.CurrentEventId);
                        app.Api.SynScanLogToLocal(app.CurrentEventId, app.CurrentSpotId, app.CurrentSpotCounting);
                        // 更新离线数据
                    } else {
                        return getString(R.string.faild);
                    }
                    return null;
                }
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, e.toString());
                return getString(R.string.tips_getdataerror_);
            }
        }

        /**
         * On success the mode becomes 2 and operation 6 is logged; any returned message is only
         * shown as a long toast.
         */
        @Override
        protected void onPostExecute(String result) {
            mProgressHUD.dismiss();
            EventBus.getDefault().unregister(this);
            if (result == null) {
                app.SIGN_MODE = 2;
                boxOn.setSelected(false);
                boxOff.setSelected(true);
                boxSmart.setSelected(false);
                app.saveAllStatus();
                app.PlayBeep();
                new UpdataPoerationLogTask().execute(6);
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                Toast.makeText(SiginModeActivity.this,
                        result,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shown when switching from smart to off. It reports how many users the local database holds
     * for the event. OK reloads everything through `SyncTask`; cancel switches to mode 2 keeping
     * local data.
     */
    private void dialog() {
        LinearLayout layout;
        final Dialog dialog;
        LayoutInflater inflaterDl = LayoutInflater.from(this);
        layout = (LinearLayout) inflaterDl.inflate(R.layout.apply_show_mode_dialog_msg, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        // The dialog is shown before its content is set because `AlertDialog` builds its own
        // window content when first shown. Setting it earlier would be replaced.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        TextView tv = (TextView) layout.findViewById(R.id.tv_msg);
        // The count is read from the database on the UI thread and inserted into the reload
        // message as a string.
        int size = app.Api.db.getUserListCountV2(app.CurrentEventId);
        tv.setText(String.format(getString(R.string.Local_Have_Data_Reload), size + ""));
        TextView tvOK = (TextView) layout.findViewById(R.id.dialog_ok);//用户点击本地中已有数据确定，继续操作
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new SyncTask().execute();
            }
        });
        TextView tvCancel = (TextView) layout.findViewById(R.id.dialog_cancel);//用户点击本地中已有数据取消，继续操作
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel switches the mode without syncing, beeping or writing an operation log
                // entry.
                app.SIGN_MODE = 2;
                app.saveAllStatus();
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * Dismisses only the activity-level dialog that `OffLineTask` uses. The dialogs held by
     * `OnlineTask` and `SyncTask` are not reached here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
    }

    /**
     * The inventory callback takes a string and does nothing on this screen.
     */
    @Override
    public void onInventory(String s) {
    }
}
