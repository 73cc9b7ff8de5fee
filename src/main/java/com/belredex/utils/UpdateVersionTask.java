/*
 * Fetches version info on a background thread and, back on the main thread, either shows an update
 * dialog or hands control on to the splash screen. doInBackground turns every failure (empty body,
 * success false or absent, no data, a request or parse exception) into null, so onPostExecute has
 * one path for all of them. goOn is the single exit for continuing, and it does nothing when the
 * task was started from an activity other than SplashActivity.
 */
package com.belredex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belredex.entry.VersionInfo;
import com.belredex.net.HttpHelper;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.SplashActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Start-up version check. It asks the server for the latest version ({"success":true,"data":
 * VersionInfo}); when its SaveId is above this app's versionCode it offers the download at Url
 * (MustReadAndGo 1 = the update cannot be skipped). Otherwise, or if the answer is missing or
 * unreadable, the splash screen goes on to login.
 */
public class UpdateVersionTask extends AsyncTask<Integer, Void, VersionInfo> {
    private final Activity activity;

    public UpdateVersionTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected VersionInfo doInBackground(Integer... params) {
        // Any exception from the request or from Gson parsing ends as null, which onPostExecute
        // treats the same as having no update.
        try {
            String answer = HttpHelper.getData(PrefDef.VERSION_UPDATE);
            if (TextUtils.isEmpty(answer)) {
                return null;
            }
            JsonObject json = new Gson().fromJson(answer, JsonObject.class);
            // The checks run in this order so json.get is reached only after has confirms the key;
            // a missing or false success, or absent data, means no update to offer.
            if (json == null || !json.has("success") || !json.get("success").getAsBoolean() || !json.has("data")) {
                return null;
            }
            return new Gson().fromJson(json.get("data"), VersionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(final VersionInfo info) {
        // The task can finish after the activity was closed; the dialog is then never built and
        // goOn is not called.
        if (activity.isFinishing()) {
            return;
        }
        // An equal SaveId means the app is up to date, and an update without a download Url cannot
        // be offered, so both continue too; for example SaveId 12 against versionCode 12 goes on.
        if (info == null || info.SaveId <= AppVersionHelper.getVersionCode(activity) || TextUtils.isEmpty(info.Url)) {
            goOn();
            return;
        }
        final boolean must = info.MustReadAndGo == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本" + (info.versionName == null ? "" : " " + info.versionName))
                .setMessage(must ? "当前版本已停止使用，请更新后再使用。" : "是否现在更新？")
                .setCancelable(false)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.Url)));
                    // A forced update closes the activity after opening the download, so login is
                    // never reached; an optional one continues as usual.
                    if (must) {
                        activity.finish();
                    } else {
                        goOn();
                    }
                });
        // Only optional updates get a skip button, and with setCancelable(false) a forced update
        // has no way past the dialog except the update button.
        if (!must) {
            builder.setNegativeButton("以后再说", (dialog, which) -> goOn());
        }
        builder.show();
    }

    private void goOn() {
        if (activity instanceof SplashActivity) {
            ((SplashActivity) activity).intentGo();
        }
    }
}
