/*
 * Runs code sign-in for the current event and spot. A code can come from the text field (Enter key
 * or sign button), from the scanner returning through onActivityResult, or from the "data" extra
 * of the starting or a new intent. Every code except a match-mode binding goes through DoSignIn,
 * which cleans the code with SignCodeUtils and runs SignInByCodeTask against the WLAN or normal
 * API. showResult then routes the outcome to an error toast or dialog, SignErrorActivity,
 * SignResultActivity or SignInListActivity. The isSignRuning flag keeps one sign-in in flight, and
 * each resume reloads the spot counts through CountTask.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.entry.ChestCardDesignResult;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.UserListResult;
import com.belredex.qiandao.utils.SignCodeUtils;
import com.belredex.utils.PublicMehod;
import com.google.zxing.client.android.CaptureActivity;

import java.io.Serializable;

/**
 * The sign-in point's home screen: the current event and spot with its counts. A typed or scanned code is
 * signed in by the current sign mode and opens the result, the chooser or the error screen.
 */
public class SignInActivity extends BaseActivity {
    private static final int REQUEST_SCAN = 100;
    private MyApp app;
    private Spot spot;
    private EditText editCode;
    private TextView tvCount;
    private boolean isSignRuning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        app = MyApp.getInstance();
        // The spot is loaded once here and reused for button visibility, voice broadcast and every
        // screen started below; it may be null.
        spot = app.Api.GetOneSpot(app.CurrentSpotId);
        ((TextView) findViewById(R.id.tv_event_title)).setText(app.CurrentEventTitle);
        ((TextView) findViewById(R.id.tv_spot_name)).setText(app.SpotName);
        tvCount = (TextView) findViewById(R.id.tv_sign_count);
        editCode = (EditText) findViewById(R.id.editCode);
        // Only the key-up of Enter signs in, so one press runs once; the key-down is passed on
        // unhandled.
        editCode.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                DoSignIn();
                return true;
            }
            return false;
        });
        for (int id : new int[]{R.id.img_back, R.id.btn_sign, R.id.btn_scan, R.id.btn_card, R.id.btn_toolbox,
                R.id.btn_face, R.id.btn_rfid, R.id.btn_bus, R.id.btn_add}) {
            findViewById(id).setOnClickListener(this);
        }
        // Face sign-in is offered where the event enables module 26 and face sign-in is on; the bus screen on a bus spot.
        boolean face = app.EnableModules != null && app.EnableModules.contains("26") && app.IsOpenFaceSign;
        findViewById(R.id.btn_face).setVisibility(face ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_bus).setVisibility(spot != null && spot.SpotType == 5 ? View.VISIBLE : View.GONE);
        // Text-to-speech is set up only for spots with voice broadcast, while onDestroy calls
        // releaseTts in every case.
        if (spot != null && spot.EnableVoiceBroadcast) {
            initialTts();
        }
        // Handles a code delivered with the launching intent; later codes sent to a running
        // instance arrive through onNewIntent.
        onScanned(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onScanned(intent);
    }

    /** A code the scanner hands on when it was opened without a result: bound to the attendee in match mode, else signed in. */
    private void onScanned(Intent intent) {
        String code = intent.getStringExtra("data");
        if (code == null || code.length() == 0) {
            return;
        }
        // In match mode the code is not signed in; it is saved as the backup code of the given
        // JoinId and uuid. JoinId defaults to 0 when absent.
        if (intent.getBooleanExtra("isMatchMode", false)) {
            new BindCodeTask(intent.getLongExtra("JoinId", 0), intent.getStringExtra("uuid")).execute(code);
        } else {
            editCode.setText(code);
            DoSignIn();
        }
    }

    private class BindCodeTask extends AsyncTask<String, Void, String> {
        private final long joinId;
        private final String uuid;

        BindCodeTask(long joinId, String uuid) {
            this.joinId = joinId;
            this.uuid = uuid;
        }

        @Override
        protected String doInBackground(String... codes) {
            return app.Api.saveSignInBackupCode(joinId, uuid, codes[0]);
        }

        @Override
        protected void onPostExecute(String error) {
            // A null return from saveSignInBackupCode means success and shows a fixed success
            // text; any other string is shown as the error.
            Toast.makeText(SignInActivity.this, error == null ? "匹配成功" : error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are refreshed on every resume, so they include sign-ins done on screens opened
        // from here.
        new CountTask().execute();
    }

    @Override
    protected void onDestroy() {
        releaseTts();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent = null;
        int id = view.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.btn_sign) {
            DoSignIn();
        } else if (id == R.id.btn_scan) {
            // The scanner is the only screen started for a result, and its code comes back in
            // onActivityResult. The other buttons only build an intent, which is started below.
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
        } else if (id == R.id.btn_card) {
            intent = new Intent(this, CardCaptureActivity.class);
        } else if (id == R.id.btn_toolbox) {
            intent = new Intent(this, CheckSettingActivity.class).putExtra("spot", spot);
        } else if (id == R.id.btn_face) {
            intent = new Intent(this, FaceCaptureActivityV5.class).putExtra("face_pc", app.isWlanMode)
                    .putExtra("spotid", app.CurrentSpotId).putExtra("currentSpot", spot);
        } else if (id == R.id.btn_rfid) {
            intent = new Intent(this, RfidQRSignInActivity.class).putExtra("currentSpot", spot);
        } else if (id == R.id.btn_bus) {
            intent = new Intent(this, BusManagerActivity.class).putExtra("spotId", spot.SpotId);
        } else if (id == R.id.btn_add) {
            intent = new Intent(this, EditUserInfoActivityV2.class).putExtra("add_and_sign", true);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            editCode.setText(data.getStringExtra("data"));
            DoSignIn();
        }
    }

    private void DoSignIn() {
        String code = editCode.getText().toString();
        // The field is cleared before the guards, so a code entered while a sign-in is running is
        // discarded, and an empty one only shows the prompt.
        editCode.setText("");
        if (isSignRuning) {
            return;
        }
        if (code.length() == 0) {
            Toast.makeText(this, getString(R.string.tips_signinput), Toast.LENGTH_SHORT).show();
            return;
        }
        // isSignRuning is set in onPreExecute, which runs on this thread inside execute, so a
        // second Enter or button press already finds it true.
        new SignInByCodeTask().execute(SignCodeUtils.processCode(code));
    }

    private class SignInByCodeTask extends AsyncTask<String, Void, UserListResult> {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            isSignRuning = true;
            mProgressHUD = ProgressHUD.show(SignInActivity.this, getString(R.string.loading), true, false, null);
        }

        @Override
        protected UserListResult doInBackground(String... params) {
            if (app.isWlanMode) {
                return app.wlanApi.SignInByCodeHandler(app.CurrentEventId, app.CurrentSpotId, app.CurrentSpotCounting, params[0]);
            }
            return app.Api.SignInByCodeHandler(app.CurrentEventId, app.CurrentSpotId, app.CurrentSpotCounting, params[0]);
        }

        @Override
        protected void onPostExecute(UserListResult result) {
            mProgressHUD.dismiss();
            // The flag is cleared before routing, so a new code can be entered as soon as this
            // result is handled.
            isSignRuning = false;
            showResult(result);
        }
    }

    /** One match opens the result screen, several the chooser, a refusal the error screen. */
    private void showResult(UserListResult result) {
        // Checks run in this order: null, then WLAN refusal, then for the normal API message code
        // -10 and ShouldScan false, then an unsuccessful or empty result. Only a successful,
        // non-empty result reaches the screen choice below.
        if (result == null) {
            Toast.makeText(this, getString(R.string.tips_getdataerror), Toast.LENGTH_SHORT).show();
            app.PlayError();
            return;
        }
        if (app.isWlanMode && (!result.success || !result.CanScan)) {
            // In WLAN mode, a success without CanScan shows the fixed cannot-scan text, while a
            // failure shows the server's message.
            Toast.makeText(this, result.success ? getString(R.string.notcanscan) : result.message, Toast.LENGTH_SHORT).show();
            app.PlayError();
            return;
        }
        if (!app.isWlanMode && result.MessageCode == -10) {
            popupWindowBySginCount(0, 0);
            return;
        }
        if (!app.isWlanMode && !result.ShouldScan) {
            Intent i = new Intent(this, SignErrorActivity.class);
            // The error screen gets the first attendee, or null when the result has none.
            i.putExtra("Data", result.data == null || result.data.isEmpty() ? null : result.data.get(0));
            i.putExtra("spot", spot);
            i.putExtra("IsRepeat", result.IsRepeat);
            startActivity(i);
            app.PlayError();
            return;
        }
        if (!result.success || result.data == null || result.data.isEmpty()) {
            PublicMehod.showMsgDialog(this, result.success ? "参会人不存在" : result.message);
            app.PlayError();
            return;
        }
        Intent i;
        // SignResultActivity needs exactly one attendee and a positive logId. One attendee with
        // logId 0, or three attendees, open SignInListActivity with the whole result instead.
        if (result.data.size() == 1 && result.logId > 0) {
            i = new Intent(this, SignResultActivity.class);
            i.putExtra("Data", result.data.get(0));
            i.putExtra("IsRepeat", result.IsRepeat);
            if (!result.IsRepeat) {
                // The beep plays only for a first sign-in; a repeat opens the result screen
                // silently.
                app.PlayBeep();
            }
        } else {
            i = new Intent(this, SignInListActivity.class);
            i.putExtra("list", (Serializable) result);
        }
        i.putExtra("spot", spot);
        startActivity(i);
    }

    private class CountTask extends AsyncTask<Void, Void, SpotStatus> {
        @Override
        protected SpotStatus doInBackground(Void... params) {
            try {
                if (app.isWlanMode) {
                    ChestCardDesignResult designs = app.wlanApi.getEventChestCardDesign(0);
                    // Besides the counts, the task refreshes the app-wide chest-card design list;
                    // in WLAN mode an unsuccessful response sets it to null.
                    app.chestCardDesignList = designs != null && designs.success ? designs.data : null;
                    return app.wlanApi.GetSpotStatus(app.CurrentEventId, app.CurrentSpotId, 0, 0);
                }
                app.chestCardDesignList = app.Api.getEventChestCardDesign();
                return app.Api.GetSpotStatusV2(app.CurrentEventId, app.CurrentSpotId, 0, app.spotType, "", spot);
            } catch (Exception e) {
                // On any failure the previous count text stays on screen.
                return null;
            }
        }

        @Override
        protected void onPostExecute(SpotStatus status) {
            if (status != null) {
                // The three counts fill the sign_in_counts format in this order: spot sign-ins,
                // all sign-ins, all attendees.
                tvCount.setText(getString(R.string.sign_in_counts, status.SpotSigninCount, status.AllSignInCount, status.AllUserCount));
            }
        }
    }
}
