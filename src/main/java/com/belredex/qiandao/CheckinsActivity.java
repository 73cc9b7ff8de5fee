/*
 * Shows the check-in records for the current event and spot, and lets the user narrow them by
 * search text, a scanned QR code or a start/end time window. Every full load goes through
 * GetScanListBySpotId: it reads app.wlanApi in WLAN mode and app.Api otherwise, replaces
 * listCheckins with the result, and updates the total count label. Pull-up appends the next page
 * from the local app.Api.db store. Pull-down clears the search text and time window and reloads,
 * asking for confirmation first when the last load held more than 1000 rows. Tapping a row opens
 * UserDetailActivity, but only when the spot flag from app state is set.
 */
package com.belredex.qiandao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.belredex.adapter.EventUsersAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.EventUser;
import com.belredex.entry.Spot;
import com.belredex.entry.UserListResult;
import com.belredex.utils.JudgeDate;
import com.belredex.utils.PublicMehod;
import com.belredex.utils.ScreenInfo;
import com.belredex.utils.SignLogWheelMain;
import com.belredex.utils.TimesUtils;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckinsActivity extends BaseActivity {
	public static boolean isRunCheck;
	private TextView tvCount;
	private EditText etSearchText;
	private MyApp app;
	private List<EventUser> listCheckins = new ArrayList<EventUser>();
	private PullToRefreshListView lvcheckins;
	private ListView mListView;
	private EventUsersAdapter checkinsAdapter;
	private TextView tvBack;
	private long eventId;
	/**
	 * Stays 0 in this class and is passed unchanged to the local page query in onPullUpToRefresh.
	 */
	private long LastLogId = 0;
	private long spotId;
	private int spotType;
	private ImageView mScanImage;
	private ImageView mScanTimeImage;  //筛选日期
	private int counting;
	private boolean isSpot;
	private static final int REQUEST_SPOT_LOGIN_CODE = 3;
	private Dialog mDialog;
	SignLogWheelMain mWheelMain;
	private TextView mTxttime;
	private TextView mCancel;
	private TextView mWorkOk;
	/**
	 * 1 while the start time is being picked and 2 while the end time is picked; onClick reads it
	 * to decide which step an OK press finishes.
	 */
	private int timeNumber;
	/**
	 * The Temp fields hold the picker's time text. searchStartTime and searchEndTime hold the
	 * confirmed window as millisecond strings, and they are empty when no window is set.
	 */
	private String searchStartTimeTemp = "";
	private String searchEndTimeTemp = "";
	private String searchStartTime = "";
	private String searchEndTime = "";
	/**
	 * Last list returned by the background task; onPullDownToRefresh reads its size for the
	 * 1000-row check.
	 */
	UserListResult result;
	/**
	 * Set when a page comes back shorter than pageSize, and it stops further pull-up loads until a
	 * reload resets it.
	 */
	private boolean isLastData = false;
	int page = 1;
	int pageSize = 30;
	private Spot spot;
	/**
	 * 传值过来的显示类型
	 */
	private int showType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkins_layout);
		app = (MyApp) getApplication();
		eventId = app.CurrentEventId;
		spotId = app.CurrentSpotId;
		counting = app.CurrentSpotCounting;
		spotType = app.spotType;
		isSpot = app.isSpot;
		Intent startIntent = getIntent();
		spot = (Spot) startIntent.getSerializableExtra("spot");
		showType = startIntent.getIntExtra("ShowType", 0);
		// Replaces the event id taken from app state; if the extra is absent, eventId becomes 0.
		eventId = startIntent.getLongExtra("EventId",0);
		initView();
	}

	private void initView() {
		mScanImage = (ImageView) findViewById(R.id.scan_image);
		mScanImage.setOnClickListener(this);
		mScanTimeImage = (ImageView) findViewById(R.id.scan_time_image);
		mScanTimeImage.setOnClickListener(this);
		tvBack = (TextView) findViewById(R.id.img_back);
		tvBack.setOnClickListener(this);
		lvcheckins = (PullToRefreshListView) findViewById(R.id.lv_user_all);
		mListView = lvcheckins.getRefreshableView();
		lvcheckins.setOnItemClickListener(this);
		lvcheckins.setOnRefreshListener(this);
		// BOTH enables pull-down to reload and pull-up to load more.
		lvcheckins.setMode(PullToRefreshBase.Mode.BOTH);
		tvCount = (TextView) findViewById(R.id.tv_spot_people_count);
		etSearchText = (EditText) findViewById(R.id.et_search_user);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearchText.getWindowToken(), 0); //强制隐藏键盘
		imm.showSoftInput(etSearchText, 0);;
		etSearchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to key-down makes one Enter press run one search rather than two,
				// and returning false still lets the field handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					showType = 4;
					new GetScanListBySpotId(false).execute(false);
				}
				return false;
			}
		});
		// The adapter shares listCheckins, so clearing or adding to that list and then calling
		// notifyDataSetChanged is how rows change.
		checkinsAdapter = new EventUsersAdapter(this, listCheckins, null,null);
		checkinsAdapter.setSigninList(true);
		checkinsAdapter.setBindMoreData(true);
		mListView.setAdapter(checkinsAdapter);
		// Initial load with refresh false and whatever search text and window are set, which are
		// empty at this point.
		new GetScanListBySpotId(false).execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.img_back:
			finish();
			break;
		case R.id.scan_image:
			Intent cintent = new Intent(CheckinsActivity.this, CaptureActivity.class);
			cintent.putExtra("scanType", 2);
			cintent.putExtra("is_log_ac", true);
			startActivityForResult(cintent, REQUEST_SPOT_LOGIN_CODE);
			break;
		case R.id.scan_time_image:
			showTimeDialog(1);
			break;
		case R.id.time_cancel:
			mDialog.dismiss();
			break;
		case R.id.time_work_ok:
			// First OK stores the start time and reopens the dialog for the end time; the second
			// OK validates and applies both.
			if(timeNumber == 1){
				searchStartTimeTemp = mWheelMain.getTime();
				mDialog.dismiss();
				showTimeDialog(2);
			}else{
				searchEndTimeTemp = mWheelMain.getTime();
				long startTime = TimesUtils.formatSignLogTime2Millis(searchStartTimeTemp);
				long endTime = TimesUtils.formatSignLogTime2Millis(searchEndTimeTemp);
				// End must be strictly later, so equal times are rejected too; the dialog stays
				// open with timeNumber still 2, so the next OK retries the end time.
				if(endTime <= startTime){
					Toast.makeText(CheckinsActivity.this, getString(R.string.event_release_tip_time_endToCurrent), Toast.LENGTH_SHORT).show();
					return;
				}
				// Back to the start step for the next time the filter is opened.
				this.timeNumber = 1;
				searchStartTime = startTime+"";
				searchEndTime = endTime+"";
				new GetScanListBySpotId(false).execute(false);
				mDialog.dismiss();
			}
			break;
		}
	}

	/*
	 *  显示时间弹出框
	 */
	private void showTimeDialog(int timeNumber) {
		this.timeNumber = timeNumber;
		mDialog = new Dialog( CheckinsActivity.this, R.style.Dialog_Fullscreen);// 创建自定义样式dialog
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 从xml文件中解析出设置时间的布局文件
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker_signlog,null);
		mTxttime = (TextView) timepickerview.findViewById(R.id.txt_time);
		String nowTime = "";
		// Both steps seed the picker with the same current time; only the label differs.
		if(timeNumber == 1){//Start
			mTxttime.setText(getResources().getText(R.string.start_time));
			nowTime = PublicMehod.NewApplyManagerTime();
		}else{//End
			mTxttime.setText(getResources().getText(R.string.stop_time));
			nowTime = PublicMehod.NewApplyManagerTime();
		}
		mCancel = (TextView) timepickerview.findViewById(R.id.time_cancel);
		mCancel.setOnClickListener(this);
		mWorkOk = (TextView) timepickerview.findViewById(R.id.time_work_ok);
		mWorkOk.setOnClickListener(this);
		ScreenInfo screenInfo = new ScreenInfo(this);
		mWheelMain = new SignLogWheelMain(timepickerview);
		mWheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// If the time text does not match the pattern, the calendar keeps the device's current
		// time.
		if (JudgeDate.isDate(nowTime, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(simpleDateFormat.parse(nowTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		// Minutes are not passed, so the picker starts at the whole hour.
		mWheelMain.initDateTimePicker(year, month, day, hours);
		mDialog.setContentView(timepickerview);
		mDialog.show();
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
		super.onPullDownToRefresh(refreshView);
		final String label = DateUtils.formatDateTime(getApplicationContext(), System
				.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// A previous result over 1000 rows triggers a confirm dialog. Cancel must call
		// onRefreshComplete, or the pull indicator stays spinning.
		if(result != null && result.data.size() > 1000){
			LayoutInflater inflater = LayoutInflater.from(CheckinsActivity.this);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.apply_show_phone_dialog, null);
			final Dialog noticeDialog = new AlertDialog.Builder(this).create();
			noticeDialog.setCancelable(true);
			noticeDialog.show();
			noticeDialog.getWindow().setContentView(layout);
			TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
			dialog_msg.setText(getString(R.string.record_more));
			TextView dialog_ok = (TextView) layout.findViewById(R.id.dialog_ok);
			dialog_ok.setText(R.string.queren);
			dialog_ok.setTextColor(getResources().getColor(R.color.delete_color));
			dialog_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
					pullDownUserInfo(refreshView, label);
				}
			});
			TextView dialog_cancel = (TextView) layout.findViewById(R.id.dialog_cancel);
			dialog_cancel.setText(R.string.cancel);
			dialog_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lvcheckins.onRefreshComplete();
					noticeDialog.dismiss();
				}
			});
		}else{
			pullDownUserInfo(refreshView, label);
		}
	}

	/**
	 * Resets paging, then after a 1-second delay clears the search text and time window and
	 * reloads with refresh true.
	 */
	private void pullDownUserInfo(final PullToRefreshBase refreshView, String label) {
		// 更新显示标签
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		lvcheckins.setMode(PullToRefreshBase.Mode.BOTH);
		page = 1;
		isLastData = false;
		// The Handler is created on the UI thread, so the delayed runnable also runs there and may
		// touch views.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				etSearchText.setText("");
				lvcheckins.onRefreshComplete();
				searchStartTime = "";
				searchEndTime = "";
				new GetScanListBySpotId(true).execute(true);
			}
		}, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		super.onPullUpToRefresh(refreshView);
		// Once the end is reached, a pull-up only closes the indicator and shows a toast.
		if (isLastData) {
			lvcheckins.setMode(PullToRefreshBase.Mode.BOTH);
			lvcheckins.onRefreshComplete();
			Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
		} else {
			lvcheckins.setMode(PullToRefreshBase.Mode.BOTH);
			// page is 1-based and the initial load covers page 1, so the first pull-up asks for
			// page 2.
			page++;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					String searchString = etSearchText.getText().toString().trim();
					// This query runs on the main thread against the local store, with the current
					// search text and time window.
					UserListResult list_dis = app.Api.db.getScanLogListBySpotIdV2(eventId, spotId,
							counting, LastLogId, page, pageSize, searchString, searchStartTime,searchEndTime);
					lvcheckins.onRefreshComplete();
					// With pageSize 30, a page of 12 rows marks the end. A page of exactly 30
					// leaves isLastData false, so one more pull may return an empty page.
					if (list_dis.data.size() < pageSize) {
						isLastData = true;
					} else {
						isLastData = false;
					}
					// Appends to the rows already shown instead of replacing them.
					listCheckins.addAll(list_dis.data);
					checkinsAdapter.notifyDataSetChanged();
					
				}
			}, 1000);

		}
	}

	/**
	 * Passes the user to the detail screen as JSON in the "userinfo" extra; a null user is
	 * ignored.
	 */
	private void GotoUser(EventUser euser) {
		if (euser == null)
			return;
		String json = app.Api.gson.toJson(euser);
		Intent it = new Intent(CheckinsActivity.this, UserDetailActivity.class);
		Bundle data = new Bundle();
		data.putString("userinfo", json);
		it.putExtras(data);
		startActivity(it);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the scanner opened by scan_image is used. The scanned text
		// becomes the search text and runs a search.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SPOT_LOGIN_CODE) {
			String qr = data.getStringExtra("data");
			if(!TextUtils.isEmpty(qr)){
				showType = 4;
				etSearchText.setText(qr.trim());
				new GetScanListBySpotId(false).execute(false);
			}
		}
	}

	@Override
	public void onInventory(String uhfData) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		EventUser euser = (EventUser) parent.getItemAtPosition(position);
		// Taps do nothing unless the spot flag from app state is set. In sign mode 1, the user's
		// details are fetched again before the detail screen opens.
		if (isSpot) {
            if (app.SIGN_MODE == 1){
                new GetEventUserInfo(euser) .execute();
            }else{
                GotoUser(euser);
            }
		}
	}

	/**
	 * Full reload task; the refresh flag from the constructor is forwarded to the app.Api call,
	 * and the Boolean execute parameters are not read.
	 */
	protected class GetScanListBySpotId extends AsyncTask<Boolean, Void, UserListResult> implements DialogInterface.OnCancelListener {
		ProgressHUD mProgressHUD;
		boolean refresh = true;

		public GetScanListBySpotId(boolean refresh) {
			this.refresh = refresh;
		}

		@Override
		protected void onPreExecute() {
			// Every reload restarts paging at page 1, so later pull-ups continue from there.
			page = 1;
			isLastData = false;
			if (!isFinishing() && mProgressHUD == null) {
				mProgressHUD = ProgressHUD.show(CheckinsActivity.this, getResources().getString(R.string.loading), true, false,this);
			}
			super.onPreExecute();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			this.cancel(true);
			if (!isFinishing() && (mProgressHUD == null || !mProgressHUD.isShowing())){
				mProgressHUD.dismiss();
			}
		}

		@Override
		protected UserListResult doInBackground(Boolean... params) {

			try {
				// WLAN mode asks for page 1 with up to 5000 rows and ignores page and pageSize.
				// The other path asks for the current page of pageSize rows.
				if(app.isWlanMode){
					result = app.wlanApi.getScanUserListBySpotId(eventId, spotId, counting, 1, 5000, etSearchText.getText().toString(), searchStartTime, searchEndTime);
				}else{
					result = app.Api.getScanUserListBySpotIdV2(eventId, spotId, counting, page, pageSize, etSearchText.getText().toString(), searchStartTime, searchEndTime,refresh);
				}
				// Also kept in the activity's result field for the pull-down size check.
				return result;
			} catch (Exception e) {
				// Any exception is logged and returns null, and onPostExecute then leaves the list
				// as it was.
				e.printStackTrace();
				Log.v(BaseConfig.LogKey, "读取扫描列表失败：" + e.toString());
				return null;
			}

		}

		@Override
		protected void onPostExecute(UserListResult result) {
			if(!isFinishing() && mProgressHUD!=null){
				mProgressHUD.dismiss();
			}
			// loading failed, keep the current list
			if (result == null) {
				return;
			}
			// Replaces the list contents rather than appending to them.
			listCheckins.clear();
			listCheckins.addAll(0, result.data);
			checkinsAdapter.notifyDataSetChanged();
			tvCount.setVisibility(View.VISIBLE);
			// Shows the result's total field, which can differ from the number of rows loaded.
			tvCount.setText(String.format(getString(R.string.checkins_count_text), result.total));
		}
	}
	/**
	 * Fetches one user's details by JoinId; if null comes back, the tapped row's user is opened
	 * instead.
	 */
	public class GetEventUserInfo extends AsyncTask<Void, Void, EventUser> {
		EventUser user;
		public GetEventUserInfo(EventUser user) {
			this.user = user;
		}
		@Override
		protected EventUser doInBackground(Void... params) {
			return app.Api.getOneUserInfo(eventId, user.JoinId);
		}
		@Override
		protected void onPostExecute(EventUser result) {
			super.onPostExecute(result);
			GotoUser(result == null ? user : result);
		}
	}

}
