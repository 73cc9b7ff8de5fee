/*
 * Lists the current event's recorded scan-log uploads and lets the user resend one or mail its log
 * file. onCreate attaches an empty LogAdapter and starts SacnLogUploadHistoryTask. That task
 * fetches the logs for MyApp's CurrentEventId off the UI thread and hands them to the adapter.
 * Each row's two buttons either start ResetUploadLogTask with that row's LocalScanLog, or call
 * sendEmail with its file path, event id and upload date. The activity and its inner tasks share
 * mAdapter and toast, and the tasks' onPostExecute callbacks touch them on the UI thread.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.api.BaseConfig;
import com.belredex.entry.LocalScanLog;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.DevicesUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalScanLogListActivity extends BaseActivity {

	
	private TextView back_btn;
	private ListView mListView;
	/**
	 * Created empty in onCreate and later given the fetched list, so the ListView always has an
	 * adapter.
	 */
	private LogAdapter mAdapter;
	/**
	 * Holds the most recent centered toast shown by ResetUploadLogTask; each new message replaces
	 * the reference.
	 */
	private Toast toast;
	
	/**
	 * The adapter is attached before the fetch starts, so the list is valid while the task runs
	 * and onPostExecute only has to swap the data.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_scan_log_list);
		mListView = (ListView)this.findViewById(R.id.mListView);
		mAdapter = new LogAdapter();
		mListView.setAdapter(mAdapter);
		
		back_btn = (TextView)findViewById(R.id.back_btn);
		// Clicks go to onClick below, which finishes the activity for back_btn and leaves other
		// ids to BaseActivity.
		back_btn.setOnClickListener(this);
		
		SacnLogUploadHistoryTask scanLogUploadTask = new SacnLogUploadHistoryTask();
		scanLogUploadTask.execute();
	}
	
	//event click
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		int viewId = v.getId();
		switch(viewId){
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	private void sendEmail(String path,long eventId,String date){
				
		Intent new_eml = new Intent(Intent.ACTION_SEND_MULTIPLE);
		String content = buildBody(eventId,date);
		new_eml.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
		new_eml.putExtra(Intent.EXTRA_TEXT, content);
		new_eml.putExtra(Intent.EXTRA_SUBJECT, "来之签到助手Android端的反馈,会议Id["+eventId+"]");
		
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		uriList.add(Uri.parse("file://"+path));
		new_eml.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		new_eml.setType("file/*");
		// setType replaces the earlier type, so the intent goes out typed message/rfc822.
		new_eml.setType("message/rfc822");
		startActivity(Intent.createChooser(new_eml, "Choose Email Client"));
	}
	
	/**
	 * Concatenates a flat object of device model, device name, OS version, network type, app
	 * version, login name, event id and upload date. Every value is quoted as a string, e.g.
	 * eventId 42 becomes "eventId":"42".
	 */
	public String  buildBody(long eventId,String date){
		
		return new StringBuffer("{").		
				 append("\"model\":").append("\""+DevicesUtils.getDeviceModel()+"\"").append(",").
		         append("\"device\":").append("\""+DevicesUtils.getDeviceName()+"\"").append(",").		
		         append("\"osVersion\":").append("\""+DevicesUtils.getOsVersion()+"\"").append(",").		
		         append("\"netType\":").append("\""+DevicesUtils.getCurrentNetType(this)+"\"").append(",").		
		         append("\"appVersion\":").append("\""+DevicesUtils.getVersion(this)+"\"").append(",").		
		         append("\"loginName\":").append("\""+MyApp.getInstance().LoginName+"\"").append(",").		
		         append("\"eventId\":").append("\""+eventId+"\"").append(",").		
		         append("\"uploadDate\":").append("\""+date+"\"").					
				 append("}").
				 toString();
	}
	
	@Override
	public void onInventory(String paramString) {}
	
	/**
	 * Resends one LocalScanLog through Api.resetUploadSynScanLog in the background while a
	 * progress HUD is shown. Only params[0] is read, so execute it with a single log.
	 */
	private class ResetUploadLogTask extends AsyncTask<LocalScanLog, Void, Integer> implements DialogInterface.OnCancelListener{
        
        ProgressHUD mProgressHUD;
		

        @Override
        protected void onPreExecute(){
        	mProgressHUD = ProgressHUD.show(LocalScanLogListActivity.this, getString(R.string.lable_Syn),true, false, this);
            super.onPreExecute();                          
        }

		@Override
		protected Integer doInBackground(LocalScanLog... params) {
			
			// Stays -1 when the call throws, which onPostExecute treats as a failure.
			int result = -1;
            try {
            	result = MyApp.getInstance().Api.resetUploadSynScanLog(params[0].eventId, params[0].logs, params[0].codelogs, params[0].joins, params[0].joinModifyLogsList, params[0].ids);
            } catch(Exception e) { 
                Log.v(BaseConfig.LogKey, e.toString());
                e.printStackTrace();
            }

			
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			mProgressHUD.dismiss();
			
			
			// A result below zero means the upload failed; otherwise the network state is checked
			// before the count is reported.
			if(result < 0){
				toast = Toast.makeText(LocalScanLogListActivity.this, getString(R.string.tips_getdataerror_network), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			
			
			boolean flag = AppNetworkInfo.isNetworkAvailable(LocalScanLogListActivity.this);
            if (!flag) {
            	toast = Toast.makeText(LocalScanLogListActivity.this, getString(R.string.tips_getdataerror_network), Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
                return;
            }

			// The returned integer fills format_synresult, e.g. a result of 12 is formatted into
			// the message. An analytics event and a beep then mark the successful resend.
			toast = Toast.makeText(LocalScanLogListActivity.this, getString(R.string.format_synresult, result), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			MobclickAgent.onEvent(LocalScanLogListActivity.this, "toolBox_onlineModel");
			MyApp.getInstance().PlayBeep();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			
		}
		
	}
	
	/**
	 * Loads the upload history for the event id read from MyApp when the task runs. An IOException
	 * yields null, which onPostExecute handles like an empty list.
	 */
	private class SacnLogUploadHistoryTask extends AsyncTask<Void, Void, List<LocalScanLog>>{

		@Override
		protected List<LocalScanLog> doInBackground(Void... arg0) {
			long mEventId = MyApp.getInstance().CurrentEventId;
			List<LocalScanLog> mList = null;
			try {
				mList = MyApp.getInstance().Api.getLocalScanLogList(mEventId);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return mList;
			
		}
		
		@Override
		protected void onPostExecute(List<LocalScanLog> result) {
			super.onPostExecute(result);
			// A non-empty result replaces the adapter's data (isAppend false) rather than
			// appending, so rerunning the task does not duplicate rows. A null or empty result
			// shows a short toast instead.
			if(result != null && result.size() > 0){
				if(mAdapter != null){
					mAdapter.addList(result, false);
					mAdapter.notifyDataSetChanged();
				}else{
					mAdapter = new LogAdapter(result);
					mListView.setAdapter(mAdapter);
				}
			}else{
				Toast.makeText(LocalScanLogListActivity.this, "暂无记录", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * getCount and getItem tolerate a null mData, and item ids are simply the row positions.
	 */
	private class LogAdapter extends BaseAdapter{
		
		List<LocalScanLog> mData;
		
		public LogAdapter(){
			mData = new ArrayList<LocalScanLog>();
		}
		
		public LogAdapter(List<LocalScanLog> mData){
			this.mData = mData;
		}
		
		/**
		 * With isAppend true the entries are added to the current list; otherwise the adapter
		 * keeps the passed list itself as its data. Callers call notifyDataSetChanged afterwards.
		 */
		public void addList(List<LocalScanLog> list,boolean isAppend){
			if(isAppend){
				mData.addAll(list);
			}else{
				this.mData = list;
			}
			
		}
		
		@Override
		public int getCount() {
			return (mData != null?mData.size():0);
		}

		@Override
		public LocalScanLog getItem(int position) {
			return (mData != null?mData.get(position):null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through a ViewHolder stored in the view's tag, so findViewById
			// runs only when a row is first inflated.
			if(convertView == null){
				convertView = LocalScanLogListActivity.this.getLayoutInflater().inflate(R.layout.scan_log_item,null,false);
				holder = new ViewHolder();
				holder.eventIdTextView = (TextView)convertView.findViewById(R.id.eventId);
				holder.uploadDateTextView = (TextView)convertView.findViewById(R.id.uploadDate);
				holder.stateTextView = (TextView)convertView.findViewById(R.id.state);
				holder.resetUploadTextView = (TextView)convertView.findViewById(R.id.resetUpload);
				holder.sendEmailTextView = (TextView)convertView.findViewById(R.id.sendEmail);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Listeners are set again on every bind, so a recycled row acts on the log now at this
			// position and not on the one it showed before.
			final LocalScanLog mLocalScanLog = mData.get(position);
			if(mLocalScanLog != null){
				holder.eventIdTextView.setText("会议id："+mLocalScanLog.eventId);
				holder.uploadDateTextView.setText("上传时间："+mLocalScanLog.uploaddate);
				holder.stateTextView.setText("状态："+(mLocalScanLog.success?"成功":"失败"));
				holder.resetUploadTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ResetUploadLogTask resetUploadTask = new ResetUploadLogTask();
						resetUploadTask.execute(mLocalScanLog);
					}
				});
				holder.sendEmailTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sendEmail(mLocalScanLog.filePath,mLocalScanLog.eventId,mLocalScanLog.uploaddate);
					}
				});
			}
			return convertView;
		}
		
		public class ViewHolder{
			private TextView eventIdTextView;
			private TextView uploadDateTextView;
			private TextView stateTextView;
			private TextView resetUploadTextView;
			private TextView sendEmailTextView;
		}
		
	}

	
}
