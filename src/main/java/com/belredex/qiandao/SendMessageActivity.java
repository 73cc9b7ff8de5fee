/*
 * Lets the user write a message, pick receiving devices on another screen and send the message to
 * them for the current event. The add button opens ChooseDeviceActivity with request code 100,
 * passing the current selection. onActivityResult stores the returned names and codes and shows
 * the names in a two-colour line. Send starts SendMessageTask only when the message is non-empty
 * and at least one code is chosen. On success the screen returns RESULT_OK and closes.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belredex.api.BaseConfig;
import com.belredex.qiandao.utils.StringUtils;

import java.util.ArrayList;

public class SendMessageActivity extends BaseActivity {
    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.tv_receive)
    TextView tvReceive;
    @Bind(R.id.et_message)
    EditText etMessage;
    @Bind(R.id.iv_add_revice)
    ImageView ivAddRevice;
    @Bind(R.id.tv_send)
    TextView tvSend;
    /**
     * Parallel lists from the device picker, names for display and codes for the request; they
     * stay null until the first pick returns.
     */
    private ArrayList<String> nameList;
    private ArrayList<String> codeList;
    MyApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        ButterKnife.bind(this);
        app = MyApp.getInstance();
        ivAddRevice.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvSend.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_add_revice:
                Intent intent = new Intent(SendMessageActivity.this, ChooseDeviceActivity.class);
                // The current lists are passed in so the picker can show what is already selected;
                // on the first visit both are null.
                intent.putExtra("select_name", nameList);
                intent.putExtra("select_code", codeList);
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_send:
                String message = etMessage.getText().toString();
                // Empty text or no chosen device makes the send button do nothing, with no message
                // shown.
                if (!TextUtils.isEmpty(message) && codeList != null && codeList.size() > 0) {
                    SendMessageTask sendMessageTask = new SendMessageTask();
                    sendMessageTask.execute(message);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            //接收设备名称数组
            nameList = data.getStringArrayListExtra("select_name");
            //接收设备Code数组
            codeList = data.getStringArrayListExtra("select_code");
            // Both lists are replaced on each result, but the label changes only when names came
            // back; an empty selection leaves the old text on screen.
            if (nameList != null && nameList.size() != 0) {
                String names = StringUtils.listToString(nameList, "、");
                SpannableStringBuilder spannableString = new SpannableStringBuilder("接收设备:" + names);
                //前缀颜色
                ForegroundColorSpan pre = new ForegroundColorSpan(getResources().getColor(R.color.third_level_text_color));
                //名字颜色
                ForegroundColorSpan name = new ForegroundColorSpan(getResources().getColor(R.color.delete_color));
                // The prefix "接收设备:" is 5 characters, so it gets the grey span 0 to 5, and the
                // names get the second colour from 5 to 5 + names.length(): names "A" and "B"
                // joined as "A、B" give 5 to 8.
                spannableString.setSpan(pre, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(name, 5, 5 + names.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvReceive.setText(spannableString);
            }

        }

    }

    //send message
    private class SendMessageTask extends AsyncTask<String, Void, Boolean> implements
            DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(SendMessageActivity.this,
                    getResources().getString(R.string.loading), true, true,
                    this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = false;
            try {
                // The chosen codes are joined with commas into one string. Any exception is logged
                // and leaves isSuccess false, so it shows as a failed send.
                isSuccess = app.Api.sendMessage(app.CurrentEventId, params[0], StringUtils.listToString(codeList,","));
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "MessageTask--->"
                        + e.toString());
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mProgressHUD.dismiss();
            Toast.makeText(SendMessageActivity.this, isSuccess?getString(R.string.send_success):getString(R.string.faild),Toast.LENGTH_SHORT).show();
            // Only a successful send closes the screen with RESULT_OK; after a failure the message
            // stays so the user can retry.
            if (isSuccess) {
                Intent intent = new Intent();
                SendMessageActivity.this.setResult(Activity.RESULT_OK, intent);
                SendMessageActivity.this.finish();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Only dismisses the dialog; the send keeps running and its toast still appears.
            mProgressHUD.dismiss();
        }
    }

    /**
     * Left empty: this screen takes no action on this callback.
     */
    @Override
    public void onInventory(String msg) {

    }
}
