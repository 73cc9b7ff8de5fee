/*
 * Startup screen that gates the app on runtime permissions and on login freshness before leaving
 * for the login screen. Each onResume first checks the permission list. If anything is missing it
 * opens the permission screen; otherwise it calls initXGManage (except in the case excluded
 * below), records the device id and starts UserTimeoutTask. That task decides off the main thread
 * whether the saved login has expired. If it has not, the screen runs the version-update task when
 * a network is available, or else moves to login after a delay. An expired login goes to
 * forkLogout. onDestroy cancels whichever tasks exist.
 */
package com.belredex.qiandao;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.belredex.entry.LoginUser;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.DevicesUtils;
import com.belredex.utils.PermissionsChecker;
import com.belredex.utils.SettingTools;
import com.belredex.utils.UpdateVersionTask;

public class SplashActivity extends BaseActivity {

    private MyApp mApp;
    /**
     * Created only when a network is available and the login has not expired. Both the delayed
     * jump and onDestroy cancel it if it is still set.
     */
    UpdateVersionTask mUpdateVersionTask;

    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Passed to the permission screen so its result can be told apart.
     */
    private static final int REQUEST_CODE = 0; // 请求码

    /**
     * 所需的全部权限
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    private UserTimeoutTask mUserTimeoutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mPermissionsChecker = new PermissionsChecker(this);
    }

    /**
     * 延时后跳转到登录界面
     */
    public void intentGo() {
        // Waits 3000 ms before leaving. A pending update task is cancelled before the login screen
        // opens, and finish removes the splash from the back stack.
        new Handler().postDelayed(() -> {
            if (mUpdateVersionTask != null)
                mUpdateVersionTask.cancel(true);
            startActivity(new Intent(SplashActivity.this,
                    LoginActivity.class));
            SplashActivity.this.overridePendingTransition(
                    R.anim.fade_in, R.anim.fade_out);
            SplashActivity.this.finish();

        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with true means AsyncTask will not deliver onPostExecute, so neither task
        // acts on a destroyed screen.
        if (mUserTimeoutTask != null)
            mUserTimeoutTask.cancel(true);
        if (mUpdateVersionTask != null)
            mUpdateVersionTask.cancel(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mApp = (MyApp) getApplication();
        //检查手机权限
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        } else {
            // initXGManage is skipped only when all three hold: WLAN mode is on, a LoginName is
            // set, and that name contains ":51985". Otherwise it is called.
            if (!(MyApp.getInstance().isWlanMode && MyApp.getInstance().LoginName != null && MyApp.getInstance().LoginName.contains(":51985"))) {
                MyApp.getInstance().initXGManage(getApplicationContext());
            }
            MyApp.getInstance().equipmentName = DevicesUtils.getDeviceId();
            //判断登陆数据是否过时
            mUserTimeoutTask = new UserTimeoutTask();
            mUserTimeoutTask.execute();

        }
    }

    /**
     * 通过请求码启动一个权限请求Activity
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    private class UserTimeoutTask extends AsyncTask<Void, Void, LoginUser> {

        @Override
        protected LoginUser doInBackground(Void... arg0) {
            // Expiry is checked only outside WLAN mode, and only when the user is logged in or
            // isSpot is false. In every other case the task returns null, which counts as not
            // expired.
            if ((MyApp.getInstance().isLogined() || !MyApp.getInstance().isSpot) && !MyApp.getInstance().isWlanMode) {
                long lastTime = SettingTools.getLastTime();
                // A saved time of 0 is treated as no record, so the login is not expired. Example:
                // lastTime 1000, now 5000 and UserTimeOut 3000 give 4000 > 3000, so an error
                // result with code "500" is returned.
                if (lastTime != 0l && (System.currentTimeMillis() - lastTime) > MyApp.getInstance().UserTimeOut) {
                    LoginUser loginUser = new LoginUser();
                    loginUser.setError("当前登陆已超时，请重新登录！");
                    loginUser.setCode("500");
                    return loginUser;
                } else
                    return null;
            } else
                return null;
        }

        @Override
        protected void onPostExecute(LoginUser loginUser) {
            // A null result means not expired. With a network the update check runs; without one
            // the delayed jump to login runs.
            if (loginUser == null) {
                if (AppNetworkInfo.isNetworkAvailable(SplashActivity.this)) {
                    mUpdateVersionTask = new UpdateVersionTask(SplashActivity.this);
                    mUpdateVersionTask.execute(0);
                } else {
                    intentGo();
                }
            } else {
                // SIGN_MODE 1 always calls forkLogout with false. For modes 2 and 3 the flag is
                // true only when GetSyncDataCountV2 for the current event is above zero. Any other
                // mode takes no action here.
                if (MyApp.getInstance().SIGN_MODE == 1) {
                    forkLogout(loginUser, false);
                } else if (MyApp.getInstance().SIGN_MODE == 3 || MyApp.getInstance().SIGN_MODE == 2) {
                    if (MyApp.getInstance().Api.db.GetSyncDataCountV2(MyApp.getInstance().CurrentEventId) <= 0) {
                        forkLogout(loginUser, false);
                    } else {
                        forkLogout(loginUser, true);
                    }
                }
            }
        }
    }

}
