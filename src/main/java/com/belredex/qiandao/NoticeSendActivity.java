/*
 * Screen for composing and sending a notice to a chosen group of recipients. Tapping the template
 * row opens NoticeCheckActivity with request 1, and its result fills the template name and the
 * message editor. Tapping the recipient row opens NoticeCheckWhoActivity with request 0, and its
 * result sets the group ids and the recipient label. Send checks that ids and the message are
 * non-empty, copies the editor text into content, and runs SendSmsNoticeTask, which posts both
 * with the current event id through MyApp's Api.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class NoticeSendActivity extends BaseActivity {

    private EditText etModel;
    private RelativeLayout rlModel, rlSpotType;
    private TextView tvSend, tvModel, tvSpotType;
    private TextView imgBack;

    String joinTypeName;
    /**
     * Starts empty so Send is refused until a recipient choice has returned; only the request-0
     * result in onActivityResult assigns it.
     */
    String ids = "";
    /**
     * Snapshot of the editor text taken on the UI thread just before the task starts, so the
     * background thread reads a fixed string instead of touching the EditText.
     */
    String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_notice_layout);
        initView();
    }

    private void initView() {
        etModel = (EditText) findViewById(R.id.et_send_notice);
        rlModel = (RelativeLayout) findViewById(R.id.rl_check_model);
        rlSpotType = (RelativeLayout) findViewById(R.id.rl_spot_type);
        tvModel = (TextView) findViewById(R.id.tv_model_name);
        tvSpotType = (TextView) findViewById(R.id.tv_spot_type);
        imgBack = (TextView) findViewById(R.id.img_back);
        tvSend = (TextView) findViewById(R.id.tv_send);
        rlModel.setOnClickListener(this);
        rlSpotType.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onInventory(String PackageCode) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.rl_check_model:
                i.setClass(getBaseContext(), NoticeCheckActivity.class);
                i.putExtra("type", "model");
                i.putExtra("title", getString(R.string.template_title));
                i.putExtra("text", tvModel.getText());
                startActivityForResult(i, 1);
                break;
            case R.id.rl_spot_type:
                i.setClass(getBaseContext(), NoticeCheckWhoActivity.class);
                i.putExtra("type", "spot");
                i.putExtra("title", getString(R.string.send_wohm));
                // joinTypeName stays null until a recipient result has come back, so the first
                // launch passes a null "text" extra.
                i.putExtra("text", joinTypeName);
                startActivityForResult(i, 0);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_send:
                // Recipients are checked before the message, so with both missing only the
                // empty-target toast appears.
                if (TextUtils.isEmpty(ids)) {
                    Toast.makeText(this, getString(R.string.empty_note_target), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etModel.getText().toString())) {
                    Toast.makeText(this, getString(R.string.empty_note_msg), Toast.LENGTH_SHORT).show();
                } else {
                    content = etModel.getText().toString();
                    new SendSmsNoticeTask().execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the earlier template, text and recipients untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // A template result replaces the whole editor text, so anything typed before is
                // discarded.
                tvModel.setText(data.getStringExtra("title"));
                etModel.setText(data.getStringExtra("content"));
            } else if (requestCode == 0) {
                joinTypeName = data.getStringExtra("title");
                ids = data.getStringExtra("ids");
                // The label joins the name and member count, e.g. title "VIP" with count 12 shows
                // "VIP(12)"; a missing count shows 0.
                tvSpotType.setText(joinTypeName + "(" + data.getIntExtra("count", 0) + ")");
            }
        }
    }


    private class SendSmsNoticeTask extends AsyncTask<Void, Void, String> implements
            DialogInterface.OnCancelListener {


        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(NoticeSendActivity.this, getString(R.string.loading), true, false, this);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            mProgressHUD.dismiss();
            if (TextUtils.isEmpty(res)) {
                Toast.makeText(NoticeSendActivity.this, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(NoticeSendActivity.this, res, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            long eventId = MyApp.getInstance().CurrentEventId;
            String groupIds = ids;
            String message = content;
            return MyApp.getInstance().Api.sendSMSNotice(eventId, groupIds, message);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();
        }
    }
}
