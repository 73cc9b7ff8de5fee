/*
 * Lets the user pick who receives an SMS notice and then sends it for the current event. The
 * recipient picker (NoticeCheckWhoActivity, request code 201) returns a title, an id string and a
 * count, which fill joinTypeName, ids and the label. Send checks that ids and the message box are
 * non-empty, copies the text into content and starts SendTicketNoticeTask. That task passes the
 * event id, ids and content to Api.sendSMSNotice off the main thread and reports the outcome with
 * a toast. getTicketData follows the same progress-dialog pattern to load a message template into
 * the text box.
 */
package com.belredex.qiandao;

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

import com.belredex.entry.TemplateBean;

public class TicketSendActivity extends BaseActivity{

	private TextView imgBack;
	private TextView tvSend;
	/**
	 * Recipient id string returned by the picker under "ids"; it stays empty until a pick is
	 * confirmed, and Send refuses to go on while it is empty.
	 */
	String ids = "";
	private RelativeLayout rlSpotType;
	private TextView tvSpotType;
	
	private EditText etModel;
	private TextView tvModel;
	private RelativeLayout rlModel;
	/**
	 * Title of the chosen group, handed back to the picker as "text" when it is opened again.
	 */
	String joinTypeName;
	/**
	 * Message text read from etModel on the main thread at send time, so the background task reads
	 * this field instead of the view.
	 */
	String content = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_notice_layout);
		initView();
		etModel.setText(getString(R.string.SMS_E_ticket_Content));
	}

	private void initView() {
		etModel = (EditText) findViewById(R.id.et_send_notice);
		rlModel = (RelativeLayout) findViewById(R.id.rl_check_model);
		rlSpotType = (RelativeLayout) findViewById(R.id.rl_spot_type);
		tvModel = (TextView) findViewById(R.id.tv_model_name);
		tvSpotType = (TextView) findViewById(R.id.tv_spot_type);
		imgBack = (TextView) findViewById(R.id.img_back);
		tvSend = (TextView) findViewById(R.id.tv_send);
		// The template chooser row is hidden; the message comes from the box prefilled in
		// onCreate.
		rlModel.setVisibility(View.GONE);
		rlSpotType.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.rl_spot_type :
			intent.setClass(this.getBaseContext(), NoticeCheckWhoActivity.class);
			intent.putExtra("type", "spot");
			intent.putExtra("title",getString(R.string.send_wohm));
			intent.putExtra("text",joinTypeName);
			// 201 is the request code onActivityResult checks for.
			startActivityForResult(intent, 201);
			break;
		case R.id.tv_send:
			// Recipients are checked before the message, so with both empty only the
			// missing-target toast shows.
			if(TextUtils.isEmpty(ids)){
				Toast.makeText(this, getString(R.string.empty_note_target), Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(etModel.getText().toString())){
				Toast.makeText(this, getString(R.string.empty_note_msg), Toast.LENGTH_SHORT).show();
			}else{
				content = etModel.getText().toString();
				new SendTicketNoticeTask().execute();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or any other request leaves ids and the label as they were. For
		// example, title "VIP" with count 12 shows "VIP(12)"; a missing count shows 0.
		if(resultCode == RESULT_OK && requestCode == 201){
			joinTypeName = data.getStringExtra("title");
			ids = data.getStringExtra("ids");
			tvSpotType.setText(joinTypeName+"("+data.getIntExtra("count", 0)+")");
		}
	}
	
	/**
	 * Loads the message template for the current event in the background and puts its Content into
	 * the text box when that is non-null, behind a loading dialog.
	 */
	private class getTicketData extends AsyncTask<Void,Void,TemplateBean> implements DialogInterface.OnCancelListener{
		ProgressHUD mProgressHUD;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(TicketSendActivity.this, getString(R.string.loading), true, false, this);
		}
		@Override
		protected void onPostExecute(TemplateBean result) {
			super.onPostExecute(result);
			mProgressHUD.dismiss();
			if(result.Content!=null){
				etModel.setText(result.Content);
			}
		}
		@Override
		protected TemplateBean doInBackground(Void... params) {
			long eventId = MyApp.getInstance().CurrentEventId;
			String stime = ids;
			String etime = content;
			return MyApp.getInstance().Api.getTicketTemplate(eventId);
		}
		public void onCancel(DialogInterface arg0) {
			mProgressHUD.dismiss();
		}
	}
	
	/**
	 * Sends the notice behind a loading dialog; the result string decides whether the screen
	 * closes.
	 */
	private class SendTicketNoticeTask extends AsyncTask<Void,Void,String> implements DialogInterface.OnCancelListener{
		ProgressHUD mProgressHUD;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(TicketSendActivity.this, getString(R.string.loading), true, false, this);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressHUD.dismiss();
			// An empty result from sendSMSNotice means success, and the screen closes. Any other
			// text is shown as the error and the screen stays open, so the user can send again.
			if(TextUtils.isEmpty(result)){
				Toast.makeText(TicketSendActivity.this, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
				TicketSendActivity.this.finish();
			}else{
				Toast.makeText(TicketSendActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			long eventId = MyApp.getInstance().CurrentEventId;
			String stime = ids;
			String etime = content;
			return MyApp.getInstance().Api.sendSMSNotice(eventId, stime, etime);
		}
		/**
		 * This only dismisses the dialog; the task is not cancelled here, so onPostExecute still
		 * runs.
		 */
		public void onCancel(DialogInterface arg0) {
			mProgressHUD.dismiss();
		}
	}

}
