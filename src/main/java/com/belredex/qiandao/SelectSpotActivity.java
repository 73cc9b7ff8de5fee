/*
 * Lists the sign-in spots of one event under an event header, lets the user filter them, and hands
 * the chosen spot on to SignInActivity. onCreate starts EventInfoTask to fill the header and
 * GetSpotsTask(true) to fetch the full spot list. Filter actions change signType, chooseList and
 * the search text, then run GetSpotsTask(false), which queries the local database and can fall
 * back to the remote list. Picking a spot, or having exactly one spot come back outside a search,
 * copies that spot's settings into the shared MyApp fields before SignInActivity starts. spotList,
 * signType, isSearch and chooseList are shared between the UI thread and the task's background
 * work.
 */
package com.belredex.qiandao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.adapter.EventSpotAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.BusInfoBean;
import com.belredex.entry.Event;
import com.belredex.entry.ScanLog;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotGroup;
import com.belredex.entry.UserPermissionEnum;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.utils.Constants;
import com.belredex.utils.PublicMehod;
import com.belredex.utils.SharedPreferencesHelper;
import com.belredex.utils.TimesUtils;
import com.belredex.view.MyImageView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectSpotActivity extends BaseActivity {


	private ImageView imgTopBg;

	private MyImageView imgEvent;

	private TextView tvTitle, tvAddress, tvTime, tvPeopleNo;

	/**
	 * Event loaded by EventInfoTask. It stays null until that task finishes, or for good when
	 * eventId is 0. It is still passed as an extra to SpotsManager and EventDetailManagerActivity.
	 */
	Event json ;
	ListView listView;
	PullToRefreshListView mListView;
	/**
	 * Replaced as a whole by GetSpotsTask. onItemClick indexes into it, so it has to match the
	 * adapter currently shown in the list.
	 */
	List<Spot> spotList;


	long eventId;
	private String UploadEventListUrl;
	private final int IMG_HEIGHT = 240;
	private final int IMG_WIDTH = 640;
	private EditText filterEdit;
	private TextView imgBack;
	private TextView tvManager;
	private TextView searchTv;
	private ImageView imgClear;

	private SlidingMenu menu;
	private MyApp app;
	private TextView mAllSignTv;
	private TextView mRegisterSignTv;
	private TextView mFenSignTv;
	private TextView mJieSignTv;
	PopupWindow popupWindow;
	private TextView mRoomSignTv;
	private TextView mFenzuv;

	private int signType = -1;//-1全部；0；4分；5接；6：房
	/**
	 * Once set to true, no shown path sets it back to false. From then on, GetSpotsTask keeps the
	 * local result even with 0 or 1 rows and never auto-selects a single spot.
	 */
	private boolean isSearch = false;
	/**
	 * Group ids returned by SignSpotGroupActivity. They are joined into a comma-separated string
	 * for the local query, and null means no group filter.
	 */
	List<Long> chooseList;
	/**
	 * Tab position handed to and read back from SignSpotGroupActivity. Every spot-type filter
	 * resets it to 1.
	 */
	int tab_index = 1;
	List<SpotGroup> choose_grouplist = new ArrayList<SpotGroup>();
	/**
	 * It also suppresses the single-spot auto-select in GetSpotsTask.onPostExecute.
	 */
	private boolean is_from_signin;//是否是从SignInActivity返回过来，是的话直接跳过
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApp)getApplication();
		setContentView(R.layout.check_spot_layout);
		spotList = new ArrayList<>();
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		listView = mListView.getRefreshableView();
		listView.setHeaderDividersEnabled(false);
		listView.setOnItemClickListener(this);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(this);
		is_from_signin = getIntent().getBooleanExtra("is_from_signin",false);
		// The inflated header becomes a list header row, which is why item positions are offset in
		// onItemClick.
		View header = LayoutInflater.from(this).inflate(R.layout.select_sport_headerview, null);
		listView.addHeaderView(header);
		imgEvent = (MyImageView) header.findViewById(R.id.img_event_bg);
		tvAddress = (TextView) header.findViewById(R.id.tv_address);
		tvPeopleNo = (TextView) header.findViewById(R.id.tv_event_people);
		tvTitle = (TextView) header.findViewById(R.id.tv_event_name);
		tvTime = (TextView) header.findViewById(R.id.tv_event_time);
		tvManager = (TextView) findViewById(R.id.tv_manager);
		tvManager.setOnClickListener(this);
		searchTv = (TextView) findViewById(R.id.search_tv);
		searchTv.setOnClickListener(this);
		imgClear = (ImageView) findViewById(R.id.img_clear);
		imgClear.setOnClickListener(this);
		filterEdit = (EditText) findViewById(R.id.filter_edit);
		// The cursor is shown only while the field has focus, so an unfocused field shows no
		// blinking caret.
		filterEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					filterEdit.setCursorVisible(true);
				}
				else{
					filterEdit.setCursorVisible(false);
				}
			}
		});
		filterEdit.setCursorVisible(false);
		filterEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down runs the local filtered query. Returning false lets the
				// EditText still handle the key.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					isSearch = true;
					new GetSpotsTask().execute(false);
				}
				return false;
			}
		});
		filterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button appears only when there is text to clear.
				imgClear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}
		});
		// Spot management is hidden in WLAN mode and in SIGN_MODE 2.
		if(app.isWlanMode || app.SIGN_MODE == 2)
			tvManager.setVisibility(View.GONE);
		imgTopBg = (ImageView) header.findViewById(R.id.img_check_spot_top_bg);
		imgBack = (TextView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(this);
		// If the extra is missing (0), the app's current event id is used. If that is also 0, the
		// header is filled from app fields and json stays null.
		eventId = getIntent().getLongExtra("EventId", 0);
		if(eventId == 0)
			eventId = app.CurrentEventId;
		try{
			if(eventId != 0)
				new EventInfoTask().execute();
			else{
				tvPeopleNo.setText(app.JoinCount + getString(R.string.unit));
				tvAddress.setText(app.Address);
				tvTitle.setText(app.Title);
				// DateFrom is converted to millis and back so it is shown in the format
				// formatMillis2Time produces.
				tvTime.setText(TimesUtils.formatMillis2Time(TimesUtils.formatTime2Millis(app.DateFrom)));
				imgEvent.setImage(Constants.IMAGEPATH + app.Logo);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		// Passing true fetches the full list from the API instead of the local filtered query.
		new GetSpotsTask().execute(true);//获取所有的签到点
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		if(!CheckPermissionUtils.checkPermission(UserPermissionEnum.IsSignIn)){//判断签到点列表是否有查看权限
			PublicMehod.showPermissionDialog(SelectSpotActivity.this);
			return;
		}
		// Positions below 2 are header rows and are ignored; position 2 maps to spotList index 0.
		if (position - 2 >= 0) {
			int i = position - 2;
			Spot spot = spotList.get(i);
			MobclickAgent.onEvent(this, "eventManage_chooseSpot");
			try{
				app.SpotAction = spot.SpotAction;
				app.CurrentSpotId = spot.SpotId;
				app.SpotName = spot.Title;
				app.spotType = spot.SpotType;
				app.SignInDisplay = spot.SignInDisplay;
				app.SignInDisplayFieldName = spot.SignInDisplayFieldName;
				// The display template is split into brace fields and bracket room fields. For
				// example, "{Name} {Company} [Room]" gives CurrentSpotField ["Name","Company"] and
				// roomDisplayName ["Room"].
				if(!TextUtils.isEmpty(spot.SignInDisplayFieldName)){
					// Each match runs from a '{' to the next '}'. The braces are stripped and the
					// inner text is trimmed.
					Pattern pattern = Pattern.compile("(\\{[^\\}]*\\})");
					Matcher matcher = pattern.matcher(spot.SignInDisplayFieldName);
					List<String> list = new ArrayList<String>();
					while (matcher.find()) {
						String group = matcher.group();
						group = group.replace("{", "").replace("}","").trim();
						list.add(group);
					}
					app.CurrentSpotField = new ArrayList<String>();
					app.CurrentSpotField.addAll(list);

					//找到所有的房间显示字段
					Pattern pattern1 = Pattern.compile("(\\[[^\\]]*\\])");
					Matcher matcher1 = pattern1.matcher(app.SignInDisplayFieldName);
					List<String> list1 = new ArrayList<String>();
					while (matcher1.find()) {
						String group = matcher1.group();
						group = group.replace("[", "").replace("]","").trim();
						list1.add(group);
					}
					app.roomDisplayName = list1;
				}else {
					// With no template, three default display fields are used.
					app.CurrentSpotField = new ArrayList<String>();
					app.CurrentSpotField.add("姓名");
					app.CurrentSpotField.add("公司");
					app.CurrentSpotField.add("职位");
				}

				// Only SpotType 4 sets the counting flag to 1; every other type sets 0.
				if(spot.SpotType == 4)
					app.CurrentSpotCounting = 1;
				else
					app.CurrentSpotCounting = 0;
				app.saveAllStatus();
				// The start time is 0 when the event has no DateFrom. The spot is cached together
				// with that time.
				long startTime = app.DateFrom == null ? 0 : TimesUtils.formatTime2Millis(app.DateFrom);//增加当前签到点缓存
				app.Api.AutoSaveOneSpot(spot.toString(),startTime);

				if(spot.SpotType == 5){//如果是接机签到
					// Stored bus info is looked up with the spot id as a string key.
					app.CurrentBusBean = (BusInfoBean) SharedPreferencesHelper.getInstance().getMap(app.CurrentSpotId+"");
				}else {
					app.CurrentBusBean = null;
				}
				// Unlike the auto-select path, this does not finish, so going back from
				// SignInActivity returns to this list.
				Intent intent = new Intent(getApplicationContext(),SignInActivity.class);
				startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onInventory(String input) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_manager://签到点管理
				if(!CheckPermissionUtils.checkPermission(UserPermissionEnum.SetSignInPoint)) {//判断是否有签到点管理权限
					PublicMehod.showPermissionDialog(SelectSpotActivity.this);
					return;
				}
				Intent intent = new Intent(SelectSpotActivity.this, SpotsManager.class);
				intent.putExtra("Event_id",eventId);
				intent.putExtra("Event",json);
				// Request 100: a RESULT_OK reply reloads the full remote list in onActivityResult.
				startActivityForResult(intent,100);
				break;
			case R.id.img_back:
				// WLAN mode blocks leaving here. BackPage repeats this check after its
				// offline-mode checks.
				if(app.isWlanMode){
					Toast.makeText(SelectSpotActivity.this, R.string.LanWorkLoginUserIdentty_error, Toast.LENGTH_SHORT).show();
					return;
				}
				BackPage();
				break;
			case R.id.search_tv://搜索
				showPopupWindow(v);
				break;
			case R.id.img_clear://清除搜索文本
				// Clearing the text re-runs the local query with an empty filter.
				filterEdit.setText("");
				isSearch = true;
				new GetSpotsTask().execute(false);
				break;
			// This case leaves isSearch as it is. If no search has happened yet, a local result of
			// 0 or 1 rows falls back to the remote list and may auto-select a single spot.
			case R.id.all_sign_tv://显示全部签到点
				signType = -1;
				searchTv.setText(getString(R.string.All_Of_Spot));
				popupWindow.dismiss();
				// Each type filter drops any group selection, so type and group filters are not
				// combined from this menu.
				chooseList = null;
				tab_index = 1;
				choose_grouplist = null;
				new GetSpotsTask().execute(false);
				break;
			case R.id.register_sign_tv://显示主签到点
				signType = 0;
				searchTv.setText(getString(R.string.Main_Spot));
				popupWindow.dismiss();
				isSearch = true;
				chooseList = null;
				tab_index = 1;
				choose_grouplist = null;
				new GetSpotsTask().execute(false);
				break;
			case R.id.fen_sign_tv://显示分签到点
				signType = 4;
				searchTv.setText(getString(R.string.Sign_Spot));
				popupWindow.dismiss();
				isSearch = true;
				chooseList = null;
				tab_index = 1;
				choose_grouplist = null;
				new GetSpotsTask().execute(false);
				break;
			case R.id.jie_sign_tv://显示接签到点
				signType = 5;
				searchTv.setText(getString(R.string.Count_Spot));
				popupWindow.dismiss();
				isSearch = true;
				chooseList = null;
				tab_index = 1;
				choose_grouplist = null;
				new GetSpotsTask().execute(false);
				break;
			case R.id.room_sign_tv://显示房间签到点
				signType = 6;
				searchTv.setText(getString(R.string.Room_Spot));
				popupWindow.dismiss();
				isSearch = true;
				chooseList = null;
				tab_index = 1;
				choose_grouplist = null;
				new GetSpotsTask().execute(false);
				break;
			case R.id.fenzu_tv://显示分组签到点
				// signType and the group lists stay unchanged here. They are replaced only when
				// SignSpotGroupActivity returns RESULT_OK for request 1000.
				searchTv.setText(getString(R.string.Sign_Spot_Group_Search));
				popupWindow.dismiss();
				isSearch = true;
				Intent intent2 = new Intent(this,SignSpotGroupActivity.class);
				intent2.putExtra("eventId",eventId);
				intent2.putExtra("choose_tab_index",tab_index);
				intent2.putExtra("choose_grouplist",(Serializable)choose_grouplist);
				startActivityForResult(intent2,1000);
				break;
			default:
				break;
		}
	}

	/**
	 * 弹出popupWindow
	 * @param v
	 */
	private void showPopupWindow(View v) {
		// A new popup is built on every tap. The filter TextView fields and popupWindow always
		// point to the latest one, and the handlers that dismiss it run only from its own views.
		View conentView = LayoutInflater.from(this).inflate(R.layout.sign_list_pop_window, null);
		popupWindow = new PopupWindow(conentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		mAllSignTv = (TextView) conentView.findViewById(R.id.all_sign_tv);
		mRegisterSignTv = (TextView) conentView.findViewById(R.id.register_sign_tv);
		mFenSignTv = (TextView) conentView.findViewById(R.id.fen_sign_tv);
		mJieSignTv = (TextView) conentView.findViewById(R.id.jie_sign_tv);
		mRoomSignTv = (TextView) conentView.findViewById(R.id.room_sign_tv);
		mFenzuv = (TextView) conentView.findViewById(R.id.fenzu_tv);


		mRoomSignTv.setOnClickListener(this);
		mFenzuv.setOnClickListener(this);
		mAllSignTv.setOnClickListener(this);
		mRegisterSignTv.setOnClickListener(this);
		mFenSignTv.setOnClickListener(this);
		mJieSignTv.setOnClickListener(this);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);//设置这个是重要的。
		// A background drawable is set so that outside touches can dismiss the popup on older
		// Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(v);
	}


	/**
	 * A true parameter fetches the full list through getSpotsList. A false parameter runs the
	 * local filtered query, falling back to getSpotsList when it is too small. The adapter it
	 * produces is set on the UI thread.
	 */
	protected class GetSpotsTask extends AsyncTask<Boolean, Void, BaseAdapter>
			implements android.content.DialogInterface.OnCancelListener {

		ProgressHUD mProgressHUD;
		@Override
		protected void onPreExecute() {
			// The HUD is cancelable and reports cancellation to this task through onCancel.
			mProgressHUD = ProgressHUD.show(SelectSpotActivity.this,getResources().getString(R.string.loading), true, false, this);
			super.onPreExecute();
		}

		public void onCancel(DialogInterface dialog) {
			// Cancelling also stops the pull-to-refresh indicator so the list does not stay in the
			// refreshing state.
			cancel(true);
			mListView.onRefreshComplete();
			if (SelectSpotActivity.this != null && !SelectSpotActivity.this.isFinishing())
				mProgressHUD.dismiss();
		}

		@Override
		protected BaseAdapter doInBackground(Boolean... params) {
			if(params[0]){
				return getSpotsList(eventId);
			}
			// Ids are joined without a trailing comma, so [3, 7, 9] becomes "3,7,9". A null list
			// gives "".
			StringBuffer group_list = new StringBuffer();
			if(chooseList != null){
				for (int i = 0;i<chooseList.size();i++)
				{
					group_list.append(chooseList.get(i));
					if(i != chooseList.size() -1  ){
						group_list.append(",");
					}
				}

			}

			spotList = app.Api.db.QuerySpotList(eventId, signType, filterEdit.getText().toString(),group_list.toString());
			// && binds tighter than ||, so the local result is used when it has 2 or more rows, or
			// when isSearch is set. For example, one local row with isSearch false falls back to
			// the remote fetch.
			if(spotList != null && spotList.size() != 0 && spotList.size() != 1 || isSearch){

				return new EventSpotAdapter(getBaseContext(), spotList);
			}
			else{
				return getSpotsList(eventId);
			}

		}
		@Override
		protected void onPostExecute(BaseAdapter result) {
			mListView.onRefreshComplete();
			if (SelectSpotActivity.this != null && !SelectSpotActivity.this.isFinishing())
				mProgressHUD.dismiss();

			// This reads as (result non-null and spotList non-empty) or isSearch. Outside a
			// search, an empty list shows the error toast.
			if(result != null && ! (spotList.size() == 0) || isSearch){
				listView.setAdapter(result);
				// Exactly one spot, outside a search and not returning from SignInActivity, is
				// selected automatically with the same steps as onItemClick.
				if(spotList != null && spotList.size() == 1){
					if(is_from_signin || isSearch)
						return;
					MobclickAgent.onEvent(SelectSpotActivity.this, "eventManage_chooseSpot");
					Spot spot = spotList.get(0);
					app.SpotAction = spot.SpotAction;
					app.spotType = spot.SpotType;
					app.CurrentSpotId = spot.SpotId;
					app.SpotName = spot.Title;
					app.SignInDisplay = spot.SignInDisplay;
					app.SignInDisplayFieldName = spot.SignInDisplayFieldName;
					if(!TextUtils.isEmpty(spot.SignInDisplayFieldName)){
						Pattern pattern = Pattern.compile("(\\{[^\\}]*\\})");
						Matcher matcher = pattern.matcher(spot.SignInDisplayFieldName);
						List<String> list = new ArrayList<String>();
						while (matcher.find()) {
							String group = matcher.group();
							group = group.replace("{", "").replace("}","").trim();
							list.add(group);
						}
						app.CurrentSpotField = new ArrayList<String>();
						app.CurrentSpotField.addAll(list);

						//找到所有的房间显示字段
						Pattern pattern1 = Pattern.compile("(\\[[^\\]]*\\])");
						Matcher matcher1 = pattern1.matcher(app.SignInDisplayFieldName);
						List<String> list1 = new ArrayList<String>();
						while (matcher1.find()) {
							String group = matcher1.group();
							group = group.replace("[", "").replace("]","").trim();
							list1.add(group);
						}
						app.roomDisplayName = list1;
					}else {
						app.CurrentSpotField = new ArrayList<String>();
						app.CurrentSpotField.add("姓名");
						app.CurrentSpotField.add("公司");
						app.CurrentSpotField.add("职位");
					}

					if(spot.SpotType == 4)
						app.CurrentSpotCounting = 1;
					else
						app.CurrentSpotCounting = 0;
					app.saveAllStatus();
					long startTime = app.DateFrom == null ? 0 : TimesUtils.formatTime2Millis(app.DateFrom);//增加当前签到点缓存
					app.Api.AutoSaveOneSpot(spot.toString(),startTime);
					if(spot.SpotType == 5){//如果是接机签到
						app.CurrentBusBean = (BusInfoBean) SharedPreferencesHelper.getInstance().getMap(app.CurrentSpotId+"");
					}
					else {
						app.CurrentBusBean = null;
					}
					Intent intent = new Intent(getApplicationContext(),SignInActivity.class);
					startActivity(intent);
					// Finishing here means going back from SignInActivity skips this one-item
					// list.
					finish();
				}
			}
			else{
				Toast.makeText(SelectSpotActivity.this, getString(R.string.tips_getdataerror), Toast.LENGTH_SHORT).show();
			}

		}

		private HashMap<String, Object> getSpot(Spot s) {
			HashMap<String, Object> spotList = new HashMap<String, Object>();
			spotList.put("title", s.Title + (s.SpotType == BaseConfig.SpotTypeNumber ? "(计数)" : ""));
			spotList.put("loginId", s.LoginId);
			return spotList;
		}

		/**
		 * Uses the WLAN API in WLAN mode and the normal API otherwise. It returns null on any
		 * exception, which leads to the error toast unless isSearch is set.
		 */
		public BaseAdapter getSpotsList(long eventId) {
			try{
				if(app.isWlanMode){
					spotList = app.wlanApi.GetSpotList(eventId, true);
				}else{
					spotList = app.Api.GetSpotList(eventId, true);
				}

				String[] from = new String[]{"title", "loginId"};
				int[] to = {R.id.textSpotTitle, R.id.textSpotLoginId };
				return new EventSpotAdapter(getBaseContext(), spotList);
			}catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return null;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through BackPage, which can refuse to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			BackPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class EventInfoTask extends AsyncTask<Void,Void,Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			// The second argument is true only in SIGN_MODE 1 outside WLAN mode.
			if(app.SIGN_MODE == 1 && !app.isWlanMode)
				json = app.Api.GetOneEvent(eventId,true);
			else
				json = app.Api.GetOneEvent(eventId,false);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// A null result leaves the header as it was.
			if(json == null)
				return;
			tvPeopleNo.setText(json.JoinCount + getString(R.string.unit));
			tvAddress.setText(json.Address);
			tvTitle.setText(json.Title);
			// The millisecond field is used when it is positive; otherwise the DateFrom string is
			// formatted through getExtraFieldsTime.
			tvTime.setText(json.DateFromMillisecond > 0 ? TimesUtils.formatMillis2Time(json.DateFromMillisecond) : TimesUtils.getExtraFieldsTime(json.DateFrom));
			if (!TextUtils.isEmpty(json.Logo)) {
				// Logos starting with "http" are used as given; all others are treated as relative
				// to IMAGEPATH.
				if(json.Logo.startsWith("http")){
					imgEvent.setImage(json.Logo);
				}else {
					imgEvent.setImage(Constants.IMAGEPATH + json.Logo);
				}
			}
		}
	}

	public void showDialog(String msg)
	{

		LinearLayout li = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.offine_mode_show_phone_dialog,null);
		final Dialog dialog =  new AlertDialog.Builder(this).create() ;
		dialog.setCancelable(true);
		dialog.show();
		// The content view is set after show() so it replaces the default alert layout that show()
		// installs.
		dialog.getWindow().setContentView(li);
		TextView tv  = (TextView)li.findViewById(R.id.dialog_msg);
		tv.setText(msg);
		TextView dialog_cancel = (TextView)li.findViewById(R.id.dialog_cancel);
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * SIGN_MODE 2 always blocks leaving with a tip. SIGN_MODE 3 blocks while unsynced scan logs
	 * remain, and WLAN mode blocks with a toast. Otherwise EventDetailManagerActivity opens with
	 * json and this activity finishes.
	 */
	private void BackPage()
	{
		if(app.SIGN_MODE == 2)
		{
			showDialog(getString(R.string.offine_mode_dialog_tips));
			return;
		}
		else if(app.SIGN_MODE == 3)
		{
			List<ScanLog>  logList = app.Api.db.GetNeedSynScanLogList(app.CurrentEventId);
			if(logList != null && logList.size() > 0)
			{
				// The pending count is formatted into the message, for example 5 unsynced logs.
				showDialog(String.format(getString(R.string.offine_mode_dialog_msg),logList.size()));
				return;
			}
		}
		if(app.isWlanMode){
			Toast.makeText(SelectSpotActivity.this, R.string.LanWorkLoginUserIdentty_error, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(SelectSpotActivity.this,
				EventDetailManagerActivity.class);
		intent.putExtra("event_detail", json);
		intent.putExtra("isgetSignCount",false);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		finish();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only getIntent is updated. eventId and is_from_signin were read in onCreate and are not
		// re-read here.
		setIntent(intent);
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
		super.onPullDownToRefresh(refreshView);
		String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// After 100 ms every filter is reset and the full remote list reloads. isSearch is set, so
		// a single spot is not auto-selected on refresh.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				signType = -1;
				searchTv.setText(getString(R.string.All_Of_Spot));
				filterEdit.setText("");
				isSearch = true;
				chooseList = null;
				tab_index = 1;
				choose_grouplist = null;
				new GetSpotsTask().execute(true);
			}
		},100L);


	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave the current list and filters unchanged.
		if(resultCode == RESULT_OK){
			if(requestCode == 100){
				new GetSpotsTask().execute(true);
			}else if(requestCode == 1000){
				signType = data.getIntExtra("choose_type",-1);
				// If the extra is missing, the tab index falls back to 0 here, whereas the field
				// starts at 1.
				tab_index = data.getIntExtra("choose_tab_index",0);
				choose_grouplist = (List<SpotGroup>)data.getSerializableExtra("choose_grouplist");
				chooseList = (List<Long>)data.getSerializableExtra("choose_list");
				new GetSpotsTask().execute(false);
			}
		}
	}

}
