/*
 * Collects a hand-drawn signature, writes it to a PNG file and, on a background task, either
 * uploads it and records the new path or keeps the local file path, then returns the attendee to
 * the caller. onCreate reads the attendee and display name from the intent, and the save button
 * starts a SaveSignTask. The task snapshots the old path when it is built and does the file and
 * network work in doInBackground. If nothing was saved, onPostExecute or onCancelled puts the old
 * path back. currentUser is shared by the activity and the task, and the task may replace it with
 * the server's copy.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.entry.EventUser;
import com.belredex.entry.ResultMessage;
import com.belredex.utils.DevicesUtils;
import com.belredex.utils.UploadUtil;
import com.github.gcacace.signaturepad.views.SignaturePad;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Handwritten signature of an attendee ("name", "currentUser"). The PNG is uploaded (LAN server
 * or online mode) and saved on the attendee; offline the local file path is kept, and the caller
 * logs the change. Returns result code 1000 with the updated "currentUser" and its
 * "oldSignImagePath".
 */
public class SignPadActivity extends BaseActivity {
    private static final String TAG = "SignPadActivity";
    private static final int RESULT_SIGNED = 1000;
    private SignaturePad signaturePad;
    private EventUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_sign_pad);
        // Null when the extra is missing; the save button then refuses to run.
        currentUser = (EventUser) getIntent().getSerializableExtra("currentUser");
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.tv_sign_pad_name)).setText(TextUtils.isEmpty(name) ? "" : name);
        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_sign_pad_clear).setOnClickListener(this);
        findViewById(R.id.btn_sign_pad_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_sign_pad_clear:
                signaturePad.clear();
                break;
            case R.id.btn_sign_pad_save:
                // An empty pad and a missing attendee give the same toast and start no task.
                if (signaturePad.isEmpty() || currentUser == null) {
                    Toast.makeText(this, R.string.scr_sign_pad_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                new SaveSignTask(signaturePad.getSignatureBitmap()).execute();
                break;
        }
    }

    private File saveBitmap(Bitmap bitmap) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/31QD/SignImg");
        // If the external folder is absent and cannot be created, the file goes to the app's
        // private files directory instead.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = getFilesDir();
        }
        // The millisecond stamp keeps repeated saves for one JoinId from overwriting each other.
        File file = new File(dir, "sign_" + currentUser.JoinId + "_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the stream even when compress throws; the exception
            // still reaches doInBackground.
            out.close();
        }
        return file;
    }

    private class SaveSignTask extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener {
        private final Bitmap bitmap;
        /**
         * Read when the task is built on the UI thread, before doInBackground can change
         * SignImagePath, so it is the value to restore on failure and to report back.
         */
        private final String oldSignImagePath = currentUser.SignImagePath;
        private ProgressHUD mProgressHUD;
        private String error;

        SaveSignTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            // Cancelable HUD with this task as its cancel listener; cancelling it cancels the
            // task, so onCancelled runs instead of onPostExecute.
            mProgressHUD = ProgressHUD.show(SignPadActivity.this, getString(R.string.loading), true, true, this);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
        }

        @Override
        protected void onCancelled(String path) {
            // The online branch may already have written the new path before the cancel arrived.
            currentUser.SignImagePath = oldSignImagePath;
        }

        @Override
        protected String doInBackground(Void... voids) {
            MyApp app = MyApp.getInstance();
            try {
                File file = saveBitmap(bitmap);
                // LAN mode: the path returned by the LAN server upload is written with editGuest,
                // and onPostExecute stores it on currentUser.
                if (app.isWlanMode) {
                    String path = UploadUtil.uploadFile2(file, app.CurrentEventId);
                    if (TextUtils.isEmpty(path)) {
                        return null;
                    }
                    app.wlanApi.editGuest(currentUser.JoinId, "SignImagePath", app.CurrentSpotId, path);
                    return path;
                }
                // Any mode other than 1 skips uploading and keeps the local absolute path.
                if (app.SIGN_MODE != 1) {
                    return file.getAbsolutePath();
                }
                String answer = UploadUtil.uploadFile(file);
                if (TextUtils.isEmpty(answer)) {
                    return null;
                }
                // Expects {"success":true,"data":[{"Path":...}]}; a missing array or key throws
                // and ends in the catch below.
                JSONObject jo = new JSONObject(answer);
                if (!jo.optBoolean("success")) {
                    return null;
                }
                String path = jo.getJSONArray("data").getJSONObject(0).getString("Path");
                // Set before editGuest because the whole attendee object is sent.
                currentUser.SignImagePath = path;
                ResultMessage rm = app.Api.editGuest(currentUser, DevicesUtils.getDeviceId(), null);
                if (rm != null && rm.error != null) {
                    error = rm.error;
                    return null;
                }
                // The server's copy replaces the local one; oldSignImagePath still holds the value
                // from before this save.
                if (rm != null && rm.eventUser != null) {
                    currentUser = rm.eventUser;
                }
                return path;
            } catch (Exception e) {
                // Any failure, whether writing the file, uploading or parsing, returns null and
                // takes the failure path.
                Log.e(TAG, "save signature failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            if (mProgressHUD != null && mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
            }
            if (path == null) {
                currentUser.SignImagePath = oldSignImagePath;
                // The server's error text wins over the generic failure message.
                Toast.makeText(SignPadActivity.this, error != null ? error : getString(R.string.scr_sign_pad_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            // Needed for the LAN and local branches, which have not set the path on currentUser
            // yet.
            currentUser.SignImagePath = path;
            Intent data = new Intent();
            data.putExtra("currentUser", currentUser);
            data.putExtra("oldSignImagePath", oldSignImagePath);
            setResult(RESULT_SIGNED, data);
            finish();
        }
    }
}
