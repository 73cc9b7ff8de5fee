/*
 * Shows the attendees a sign-in code matched and signs in the one the operator picks. The list
 * starts from the "list" result. A "signin_by_signlist" broadcast carrying "code" makes
 * signReceiver start a SignInByCodeTask against the WLAN or normal API. onSignResult routes the
 * outcome: a single signed-in attendee opens SignResultActivity and a refusal opens
 * SignErrorActivity, both closing this screen, while another multi-match replaces the list and
 * title count. The receiver and the task share isSignRuning, so only one request runs at a time.
 */
package com.belredex.qiandao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.adapter.SigninUsersAdapter;
import com.belredex.entry.EventUser;
import com.belredex.entry.Spot;
import com.belredex.entry.UserListResult;
import com.belredex.utils.PublicMehod;

import java.util.ArrayList;
import java.util.List;

/**
 * A sign-in code matched several attendees ("list", the sign-in result): the operator picks one,
 * whose own sign-in code is then signed in (the row button sends "signin_by_signlist" with it).
 * A single signed-in match opens SignResultActivity with this screen's "spot", "fromId" and
 * "if_contune"; a refused one opens SignErrorActivity.
 */
public class SignInListActivity extends BaseActivity {
    private static final String ACTION_SIGNIN_BY_LIST = "signin_by_signlist";
    private MyApp app;
    private Spot spot;
    private String fromId;
    private boolean isContune;
    private boolean isFromCardCaptureActivity;
    private final List<EventUser> users = new ArrayList<>();
    private SigninUsersAdapter adapter;
    private TextView tvTitle;
    private boolean isSignRuning;

    /**
     * A broadcast that arrives while a request runs, or with an empty code, is ignored rather than
     * queued.
     */
    private final BroadcastReceiver signReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            if (isSignRuning || TextUtils.isEmpty(code)) {
                return;
            }
            new SignInByCodeTask().execute(code);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_sign_in_list);
        app = (MyApp) getApplication();
        Intent intent = getIntent();
        UserListResult result = (UserListResult) intent.getSerializableExtra("list");
        spot = (Spot) intent.getSerializableExtra("spot");
        // Without a "spot" extra, the current spot is loaded from the API so the result screens
        // still receive one.
        if (spot == null) {
            spot = app.Api.GetOneSpot(app.CurrentSpotId);
        }
        fromId = intent.getStringExtra("fromId");
        isContune = intent.getBooleanExtra("if_contune", false);
        isFromCardCaptureActivity = intent.getBooleanExtra("is_from_CardCaptureActivity", false);
        if (result != null && result.data != null) {
            users.addAll(result.data);
        }
        findViewById(R.id.img_back).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_sign_list_title);
        adapter = new SigninUsersAdapter(this, users);
        ((ListView) findViewById(R.id.lv_sign_list)).setAdapter(adapter);
        showCount();
        // From API level 33 the receiver is registered as not exported, so only broadcasts from
        // this app reach it; the older overload takes no flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(signReceiver, new IntentFilter(ACTION_SIGNIN_BY_LIST), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(signReceiver, new IntentFilter(ACTION_SIGNIN_BY_LIST));
        }
    }

    private void showCount() {
        tvTitle.setText(getString(R.string.scr_sign_list_title, users.size()));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver lives for the whole activity,
        // not just while it is visible.
        unregisterReceiver(signReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void onSignResult(UserListResult result) {
        if (result == null) {
            toast(getString(R.string.tips_getdataerror));
            app.PlayError();
            return;
        }
        if (app.isWlanMode) {
            if (!result.success || !result.CanScan) {
                toast(!result.success ? result.message : getString(R.string.notcanscan));
                app.PlayError();
                return;
            }
        } else {
            if (result.MessageCode == -10) {
                // On the normal API, message code -10 opens popupWindowBySginCount, here with
                // -10000 as the second argument where the home screen passes 0.
                popupWindowBySginCount(0, -10000);
                return;
            }
            if (!result.ShouldScan) {
                Intent i = new Intent(this, SignErrorActivity.class);
                i.putExtra("Data", result.data == null || result.data.isEmpty() ? null : result.data.get(0));
                i.putExtra("spot", spot);
                i.putExtra("IsRepeat", result.IsRepeat);
                startActivity(i);
                app.PlayError();
                // A refusal closes this list, so Back from the error screen does not return to it.
                finish();
                return;
            }
        }
        if (!result.success) {
            PublicMehod.showMsgDialog(this, result.message);
            app.PlayError();
            return;
        }
        // A success with no attendees leaves the screen unchanged and shows no message.
        if (result.data == null || result.data.isEmpty()) {
            return;
        }
        if (result.data.size() == 1 && result.logId > 0) {
            Intent i = new Intent(this, SignResultActivity.class);
            i.putExtra("Data", result.data.get(0));
            i.putExtra("spot", spot);
            i.putExtra("IsRepeat", result.IsRepeat);
            // The origin and continue flags received at start are passed on to the result screen
            // unchanged.
            i.putExtra("fromId", fromId);
            i.putExtra("if_contune", isContune);
            i.putExtra("is_from_CardCaptureActivity", isFromCardCaptureActivity);
            startActivity(i);
            if (!result.IsRepeat) {
                app.PlayBeep();
            }
            finish();
            return;
        }
        // Any other success, for example three attendees again or one with logId 0, replaces the
        // list and the title count in place.
        users.clear();
        users.addAll(result.data);
        adapter.notifyDataSetChanged();
        showCount();
    }

    private class SignInByCodeTask extends AsyncTask<String, Void, UserListResult> implements DialogInterface.OnCancelListener {
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            isSignRuning = true;
            // The HUD gets this task as its cancel listener, so cancelling the dialog cancels the
            // request.
            mProgressHUD = ProgressHUD.show(SignInListActivity.this, getString(R.string.loading), true, false, this);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead of
            // onPostExecute. A cancelled result is therefore never routed, so the flag is cleared
            // here.
            cancel(true);
            isSignRuning = false;
        }

        @Override
        protected UserListResult doInBackground(String... codes) {
            try {
                if (app.isWlanMode) {
                    return app.wlanApi.SignInByCodeHandler(app.CurrentEventId, app.CurrentSpotId, app.CurrentSpotCounting, codes[0]);
                }
                return app.Api.SignInByCodeHandler(app.CurrentEventId, app.CurrentSpotId, app.CurrentSpotCounting, codes[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(UserListResult result) {
            if (mProgressHUD != null && mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
            }
            isSignRuning = false;
            // A result for a screen that is already closing is dropped after the dialog and the
            // flag are cleared.
            if (!isFinishing()) {
                onSignResult(result);
            }
        }
    }
}
