/*
 * Base class for the app's screens. On creation it measures the screen in pixels and dp and
 * registers the activity with `MyApp`, which drops it again in `onDestroy`. While a screen other
 * than splash or login is resumed, a repeating runnable checks for inactivity or an account
 * problem and opens the account-status screen. Every listener callback records the interaction
 * time that check measures. Subclasses also share one static speech synthesizer: `initialTts` must
 * run before `speak` or `stopVoice` does anything, and `speak` fills a per-spot voice template
 * with attendee field values.
 */
package com.belredex.qiandao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.google.gson.Gson;
import com.belredex.entry.EventUser;
import com.belredex.entry.JoinField;
import com.belredex.entry.LoginUser;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.VoiceSetting;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.control.InitConfig;
import com.belredex.qiandao.control.MySyntherizer;
import com.belredex.qiandao.control.NonBlockSyntherizer;
import com.belredex.qiandao.listener.UiMessageListener;
import com.belredex.utils.NetWorkUtil;
import com.belredex.utils.SettingTools;
import com.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用基类
 *
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemLongClickListener {

	/**
	 * Static, so one handler and one synthesizer serve every activity; `initialTts` replaces both.
	 */
	protected static Handler mainHandler;
	/**
	 * 合成引擎
	 */
	protected static MySyntherizer synthesizer;

	/**
	 * Derived in `onCreate` as pixels divided by density, for example 1080 px at density 3.0 gives
	 * 360 dp.
	 */
	protected float widthDp = 0;
	protected float heightDp = 0;
	protected int Measuredwidth = 0;
	protected int Measuredheight = 0;
	Handler handler = new Handler();
	/**
	 * 5 * 60 * 1000 = 300000 ms, so the account check runs every five minutes.
	 */
	public int TIME = 5 * 60 * 1000;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Measuredwidth = 0;
		Measuredheight = 0;
		Point parentSize = new Point();
		WindowManager w = this.getWindowManager();
		// `Display.getSize` exists from API 13; older devices use the deprecated width and height
		// getters.
		if (Build.VERSION.SDK_INT >= 13) {
			w.getDefaultDisplay().getSize(parentSize);
			Measuredwidth = parentSize.x;
			Measuredheight = parentSize.y;
		} else {
			Display d = w.getDefaultDisplay();
			Measuredwidth = d.getWidth();
			Measuredheight = d.getHeight();
		}
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		float density = dm.density;
		widthDp = Measuredwidth / density;
		heightDp = Measuredheight / density;
		// Logs the smaller dp dimension, which is the device's smallest-width value.
		Log.d("MinWidth", Float.toString(Math.min(widthDp, heightDp)));
		MyApp.getInstance().addActivity(this);
	}

	/**
	 * hide the default android bottom menu
	 */
	protected void hideBottomUIMenu() {
		// 隐藏虚拟按键
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= 19) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		// `setToDefaults` sets font scale to 1, so on every call text sizing ignores the user's
		// system font scale.
		configuration.setToDefaults();// 恢复默认配置
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	}

	/**
	 * 弹出个人账号状态异常界面
	 */
	protected void forkLogout(LoginUser user, boolean needSync) {
		// `needSync` tells the status screen whether unsynchronised sign-in data exist for the
		// current event.
		Intent intent = new Intent(BaseActivity.this, AcountStatusActivity.class);
		intent.putExtra("is_updata_pass", true);
		intent.putExtra("needSync", needSync);
		intent.putExtra("msg", user.getError());
		intent.putExtra("code", user.getCode());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (!(this instanceof SplashActivity) && !(this instanceof LoginActivity)) {
			// The runnable is removed in `onPause`, so the check only runs while this activity is
			// in the foreground.
			handler.postDelayed(runnable, TIME);
		}

	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.d("123", "------>>>>定时检测密码是否被修改...." + Thread.currentThread());
			try {
				// `&&` binds tighter than `||`, so this returns when the user is not logged in and
				// `isSpot` is set, or whenever `isWlanMode` is set; returning skips the
				// reschedule, so checks stop until the next `onResume`.
				if (!MyApp.getInstance().isLogined() && MyApp.getInstance().isSpot || MyApp.getInstance().isWlanMode) {
					return;
				}
				LoginUser user = null;
				long lastTime = SettingTools.getLastTime();
				// 当前时间
				long currentTime = System.currentTimeMillis();
				// 无操作的时间
				long time = currentTime - lastTime;
				// A stored time of 0 means no interaction was ever recorded, so no timeout
				// applies. Otherwise, for example, 40 minutes idle is 2400000 ms, compared against
				// `UserTimeOut` in the same millisecond unit.
				if (lastTime != 0 && time > MyApp.getInstance().UserTimeOut) {
					user = new LoginUser();
					user.setError(getString(R.string.TimeOut_Relogin));
					// A locally built user carries the timeout message with code "500" so the same
					// logout path handles it.
					user.setCode("500");
				} else {
					// The server status check is made only in `isSpot` mode with `SIGN_MODE` other
					// than 2; otherwise `user` stays null and nothing is shown.
					if (MyApp.getInstance().isSpot && MyApp.getInstance().SIGN_MODE != 2) {
						user = MyApp.getInstance().Api.checkUserStatus();
					}

				}
				if (user != null && !TextUtils.isEmpty(user.getError())) {
					// In `SIGN_MODE` 1 no unsynced count is read and `needSync` is always false.
					if (MyApp.getInstance().SIGN_MODE == 1) {
						forkLogout(user, false);
					} else {
						long unSyncCount = MyApp.getInstance().Api.db.GetSyncDataCountV2(MyApp.getInstance().CurrentEventId);
						if (unSyncCount <= 0) {
							forkLogout(user, false);
						} else {
							forkLogout(user, true);
						}
					}
				}
				// Reschedules only after a normal pass; an exception skips this line and ends the
				// cycle until the next `onResume`.
				handler.postDelayed(this, TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApp.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View view) {
		// Each listener callback below stores the current time as the last interaction for the
		// inactivity check.
		SettingTools.putLastTime();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		SettingTools.putLastTime();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		SettingTools.putLastTime();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		SettingTools.putLastTime();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		SettingTools.putLastTime();

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		SettingTools.putLastTime();
		// Returning false leaves the long press unconsumed, so a normal click can still follow.
		return false;
	}

	/**
	 * 签到次数为0是提示
	 */
	public void popupWindowBySginCount(int SignInCounts, int EventManCount) {
		// Returns when the activity is finishing, so no dialog is shown over a closing window.
		if (this != null && isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		View view = LayoutInflater.from(this).inflate(R.layout.pop_window_by_sign_zero, null);
		ImageView pop_colse = (ImageView) view.findViewById(R.id.pop_colse);
		Button tv_buy_count = (Button) view.findViewById(R.id.tv_buy_count);

		TextView tv0 = (TextView) view.findViewById(R.id.tv0);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);
		LinearLayout tv3Layout = (LinearLayout) view.findViewById(R.id.tv3);
		TextView tv31 = (TextView) view.findViewById(R.id.tv31);
		TextView tv33 = (TextView) view.findViewById(R.id.tv33);
		TextView tv4 = (TextView) view.findViewById(R.id.tv4);
		// Two text layouts: with 120 attendees left and 50 sign-ins remaining, both counts are
		// shown; otherwise the alternative lines are shown.
		if (EventManCount > SignInCounts) {
			tv31.setText(EventManCount + getString(R.string.keqiandao));
			tv33.setText(SignInCounts + getString(R.string.keqiandao));
			tv0.setVisibility(View.VISIBLE);
			tv3Layout.setVisibility(View.VISIBLE);
			tv4.setVisibility(View.VISIBLE);
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		} else {
			tv0.setVisibility(View.GONE);
			tv3Layout.setVisibility(View.GONE);
			tv4.setVisibility(View.GONE);
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
		}
		tv_buy_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseActivity.this, WebActivity.class);
				intent.putExtra("title", getString(R.string.BuySignInCount));
				// The purchase page is opened with the user id and current event id formatted into
				// its query.
				intent.putExtra("url", String.format("https://www.shop.example/Pushings/CustomizedDataForm/index?UserId=%d&BusinessId=%d&ChannelManagementName=电子签到-在线申购-6611191&ModuleName=升级人次", MyApp.getInstance().UserId, MyApp.getInstance().CurrentEventId));
				startActivity(intent);
			}
		});
		pop_colse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		if (dialog != null && !isFinishing()) {
			dialog.dismiss();
		}
		dialog.show();
	}

	public class SignCountTask extends AsyncTask<Integer, Void, Integer> {
		SpotStatus response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// The spot status is stored in a field for `onPostExecute`; any exception from
				// either request returns 0.
				response = MyApp.getInstance().Api.GetSpotStatus_OnineV2(MyApp.getInstance().CurrentEventId, MyApp.getInstance().CurrentSpotId, 0, 0, null);
				int i = MyApp.getInstance().Api.getSignCount(MyApp.getInstance().CurrentEventId, MyApp.getInstance().ScrmCompanyId);
				return i;
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			long eventManCount = 0;
			if (response != null) {
				// Attendees not yet signed in, for example 300 joined minus 180 signed in = 120.
				eventManCount = response.EventJoinUserCount - response.EventSignInUserCount;
			}
			// The prompt is suppressed offline, so a 0 caused by a failed request shows nothing
			// without a network.
			if (NetWorkUtil.isNetworkAvailable(BaseActivity.this)) {
				// Prompts when no sign-ins remain, or when fewer remain than attendees waiting
				// (120 > 100 prompts).
				if (result <= 0 || eventManCount > result) {
					// Converts the long count to an int through its decimal string.
					popupWindowBySginCount(result, Integer.valueOf("" + eventManCount));
				}
			}
		}
	}

	public void dialog(String string, int eventId) {
		if (this != null && isFinishing()) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_msg, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		// The content view is set on the window after `show()`, replacing the dialog's built-in
		// layout; the size is then set to full width and half the display height.
		window.setContentView(view);
		Display d = getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		p.height = d.getHeight() / 2;
		p.gravity = Gravity.CENTER;
		window.setAttributes(p);
		TextView dialog_msg = (TextView) view.findViewById(R.id.dialog_msg);
		dialog_msg.setText(string);
		TextView dialog_ok = (TextView) view.findViewById(R.id.dialog_ok);
		dialog_ok.setText(getString(R.string.i_know));
		dialog_ok.setTextColor(getResources().getColor(R.color.delete_color));
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 释放语音资源
	 */
	protected void releaseTts() {
		if (synthesizer != null) {
			synthesizer.release();
		}
	}

	/**
	 * 初始化语音
	 */
	protected void initialTts() {
		LoggerProxy.printable(true); // 日志打印在logcat中
		// 设置初始化参数
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handle(msg);
			}
		};

		UiMessageListener listener = new UiMessageListener(mainHandler);
		// 合成引擎的初始化参数借助类
		InitConfig config = new InitConfig(listener);
		// The static synthesizer from an earlier screen is released before a new one replaces it.
		if (synthesizer != null) {
			synthesizer.release();
		}
		synthesizer = new NonBlockSyntherizer(this, config, mainHandler);
	}

	protected void handle(Message msg) {
	}

	public List<String> filedDisplayList(String content) {
		// Collects every `{...}` placeholder, braces stripped and trimmed: "Welcome {Name} to
		// {Company}" gives ["Name", "Company"].
		Pattern pattern = Pattern.compile("(\\{[^\\}]*\\})");
		Matcher matcher = pattern.matcher(content);
		List<String> filedDisplayList = new ArrayList<String>();
		while (matcher.find()) {
			filedDisplayList.add(matcher.group().replace("{", "").replace("}", "").trim());
		}
		return filedDisplayList;
	}

	/**
	 * 语音播报
	 */
	protected void speak(EventUser _user, Spot _spot) {
		// Nothing is spoken for a missing user or spot, or when the spot has voice broadcast off.
		if (_user == null || _spot == null || !_spot.EnableVoiceBroadcast) {
			return;
		}
		// The template is stored as JSON per spot id; with none stored, a default `VoiceSetting`
		// supplies the content.
		String temp = PrefDef.get("voice_screen_setting_" + MyApp.getInstance().CurrentSpotId, null);
		VoiceSetting setting;
		if (!TextUtils.isEmpty(temp)) {
			Gson gson = new Gson();
			setting = gson.fromJson(temp, VoiceSetting.class);
		} else {
			setting = new VoiceSetting();
		}
		List<String> filedDisplayList = filedDisplayList(setting.Content);// 显示字段
		String sentence = setting.Content;
		Log.d("123", "---->>>" + sentence);
		List<JoinField> fields = MyApp.getInstance().fields;
		// Only fields whose display name appears as a placeholder are filled; other placeholders
		// stay in the sentence as written.
		for (int k = 0; k < fields.size(); k++) {
			JoinField joinField = fields.get(k);
			if (filedDisplayList.contains(joinField.DisplayName)) {
				Boolean aBoolean = EventUser.isSystemFieldMap.get(joinField.FieldName);
				String value = null;
				if (aBoolean != null && aBoolean) {
					try {
						// System fields are read reflectively from the user object's field named
						// `FieldName`; any exception, including a null value, falls back to
						// `ExtraFields`.
						value = _user.getClass().getDeclaredField(joinField.FieldName).get(_user).toString();
					} catch (Exception e) {
						value = _user.ExtraFields.get(joinField.FieldName);
					}
				} else {
					value = _user.ExtraFields.get(joinField.FieldName);
				}
				if (value == null) {
					value = "";
				}
				// `String.replace` substitutes every occurrence of that placeholder.
				sentence = sentence.replace("{" + joinField.DisplayName + "}", value);
			}
		}
		Log.e("synthesizer", "======>>>synthesizer = " + synthesizer);
		if (synthesizer != null) {
			// Stopping first makes a new sentence interrupt any announcement still playing.
			synthesizer.stop();
			synthesizer.speak(sentence);
		}
	}

	/**
	 * 停止播报语音
	 */
	protected void stopVoice() {
		if (synthesizer != null) {
			synthesizer.stop();
		}
	}

	/**
	 * 清单扫描结果回调
	 */
	public void onInventory(String result) {

	}
}
