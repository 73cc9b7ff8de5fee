/*
 * Loads one message's detail in the background and fills the screen from it. onCreate binds the
 * views and starts MessageDetailTask with the "MessageBodyId" extra, which is 0 when absent. The
 * task posts that id and this device's code to the console detail endpoint, parses the "data"
 * object with the app's shared Gson and hands the result to show on the main thread. An empty
 * response, an unsuccessful flag, missing data or any exception becomes null, which only shows an
 * error toast and leaves the views blank.
 */
package com.belredex.qiandao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.entry.HYMessageBody;
import com.belredex.entry.HYSignInDeviceOperationLog;
import com.belredex.net.HttpHelper;
import com.belredex.net.HyParameter;
import com.belredex.net.PrefDef;
import com.belredex.utils.DevicesUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One sent or received device message ("MessageBodyId"; "name" is the device shown in the title):
 * sender, time, text and its recipients with their read state. RESULT_OK once loaded, so the
 * calling list refreshes.
 */
public class MessageDetailActivity extends BaseActivity {
    private TextView tvSender;
    private TextView tvTime;
    private TextView tvContent;
    private ListView lvReceivers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_message_detail);
        findViewById(R.id.img_back).setOnClickListener(this);
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.tv_message_title)).setText(TextUtils.isEmpty(name) ? getString(R.string.scr_message_detail) : name);
        tvSender = (TextView) findViewById(R.id.tv_message_sender);
        tvTime = (TextView) findViewById(R.id.tv_message_time);
        tvContent = (TextView) findViewById(R.id.tv_message_content);
        lvReceivers = (ListView) findViewById(R.id.lv_message_receivers);
        // The views must be bound before the task starts, because onPostExecute writes into them.
        new MessageDetailTask(getIntent().getLongExtra("MessageBodyId", 0)).execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    private void show(HYMessageBody msg) {
        // The sender is chosen in order: Mobile-Name when a name exists, else the account name,
        // else the device name.
        tvSender.setText(!TextUtils.isEmpty(msg.Name) ? msg.Mobile + "-" + msg.Name
                : !TextUtils.isEmpty(msg.AccountName) ? msg.AccountName : "" + msg.EventDeviceName);
        // Cuts the server timestamp at the "T" and drops everything after the minutes, so a value
        // ending in T09:05:30.123 shows " 09:05" after the date part. Text without that pattern is
        // shown unchanged.
        tvTime.setText(msg.SendTime == null ? "" : msg.SendTime.replaceAll("T([0-9]+):([0-9]+).*$", " $1:$2"));
        tvContent.setText(msg.MessageContent);
        List<String> receivers = new ArrayList<>();
        // With a relation list, each recipient row shows the device name, else the person name,
        // else the login name, followed by the read or unread label. Without a list, only the
        // single receiving device name is listed. When neither exists, the list is empty.
        if (msg.RelationList != null) {
            for (HYSignInDeviceOperationLog r : msg.RelationList) {
                String who = !TextUtils.isEmpty(r.EventDeviceName) ? r.EventDeviceName : !TextUtils.isEmpty(r.Name) ? r.Name : "" + r.LoginName;
                receivers.add(who + "    " + getString(r.IsRead ? R.string.scr_message_read : R.string.scr_message_unread));
            }
        } else if (!TextUtils.isEmpty(msg.ReceiveEventDeviceName)) {
            receivers.add(msg.ReceiveEventDeviceName);
        }
        lvReceivers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, receivers));
    }

    private class MessageDetailTask extends AsyncTask<Void, Void, HYMessageBody> {
        private final long messageBodyId;
        /**
         * Kept so onPostExecute can dismiss the same progress dialog it opened.
         */
        private ProgressHUD mProgressHUD;

        MessageDetailTask(long messageBodyId) {
            this.messageBodyId = messageBodyId;
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(MessageDetailActivity.this, getString(R.string.loading), true, true, null);
        }

        @Override
        protected HYMessageBody doInBackground(Void... voids) {
            try {
                List<HyParameter> params = new ArrayList<>();
                params.add(new HyParameter("messageBodyId", String.valueOf(messageBodyId)));
                params.add(new HyParameter("deviceCode", DevicesUtils.getDeviceId()));
                String resp = HttpHelper.getHyData(PrefDef.CONSOLE_DETAIL_MESSAGE_URL, params);
                if (TextUtils.isEmpty(resp)) {
                    return null;
                }
                JSONObject jo = new JSONObject(resp);
                // Both a true "success" flag and a "data" object are required; otherwise the
                // caller gets null, just as for a network failure.
                if (!jo.optBoolean("success") || jo.optJSONObject("data") == null) {
                    return null;
                }
                return MyApp.getInstance().Api.gson.fromJson(jo.getJSONObject("data").toString(), HYMessageBody.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(HYMessageBody msg) {
            if (mProgressHUD != null && mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
            }
            // A result that arrives after the screen began closing is dropped, but only after the
            // dialog is dismissed.
            if (isFinishing()) {
                return;
            }
            if (msg == null) {
                Toast.makeText(MessageDetailActivity.this, R.string.tips_getdataerror, Toast.LENGTH_SHORT).show();
                return;
            }
            // RESULT_OK is set only after a successful load, so backing out after an error returns
            // the default result.
            setResult(RESULT_OK);
            show(msg);
        }
    }
}
