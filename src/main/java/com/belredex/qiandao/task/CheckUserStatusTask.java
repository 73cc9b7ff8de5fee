/*
 * Runs the account check off the main thread and, back on the main thread, opens the status screen
 * for any result that carries an error. doInBackground builds that result either locally from the
 * idle timeout or from the server call. It also records in needSync whether unsynced records
 * exist, and onPostExecute reads that flag, so the two steps must run in order on one instance, as
 * AsyncTask does.
 */
package com.belredex.qiandao.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belredex.entry.LoginUser;
import com.belredex.qiandao.AcountStatusActivity;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.utils.SettingTools;

/**
 * Periodic account check: the idle timeout, and for organizer accounts outside offline mode the
 * server's account status. A bad status opens AcountStatusActivity, asking to sync first when
 * unsynced records remain.
 */
public class CheckUserStatusTask extends AsyncTask<Void, Void, LoginUser> {
    /**
     * Set only when the result has an error and SIGN_MODE isn't 1; otherwise it keeps its default
     * false.
     */
    private boolean needSync;

    @Override
    protected LoginUser doInBackground(Void... voids) {
        MyApp app = MyApp.getInstance();
        if (!app.isLogined() || app.isWlanMode) {
            return null;
        }
        try {
            LoginUser user = null;
            long lastTime = SettingTools.getLastTime();
            // A last time of 0 skips the timeout; e.g. with UserTimeOut of 600000 ms, a last
            // activity 11 minutes ago yields the local "500" error without asking the server.
            if (lastTime != 0 && System.currentTimeMillis() - lastTime > app.UserTimeOut) {
                user = new LoginUser();
                user.setError(app.getString(R.string.TimeOut_Relogin));
                user.setCode("500");
            } else if (app.isSpot && app.SIGN_MODE != 2) {
                user = app.Api.checkUserStatus();
            }
            if (user != null && !TextUtils.isEmpty(user.getError()) && app.SIGN_MODE != 1) {
                needSync = app.Api.db.GetSyncDataCountV2(app.CurrentEventId) > 0;
            }
            return user;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoginUser user) {
        // Null covers logged out, offline mode, a thrown exception, or no check being made.
        if (user == null || TextUtils.isEmpty(user.getError())) {
            return;
        }
        MyApp app = MyApp.getInstance();
        Intent intent = new Intent(app, AcountStatusActivity.class);
        // The application context isn't an activity, so starting an activity from it needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_updata_pass", true);
        intent.putExtra("needSync", needSync);
        intent.putExtra("msg", user.getError());
        intent.putExtra("code", user.getCode());
        app.startActivity(intent);
    }
}
