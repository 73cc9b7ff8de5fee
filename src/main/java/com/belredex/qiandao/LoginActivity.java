package com.belredex.qiandao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.belredex.api.BaseConfig;
import com.belredex.entry.ApiResponse;
import com.belredex.entry.Event;
import com.belredex.entry.LoginUser;
import com.belredex.entry.OAuthErrEntry;
import com.belredex.entry.Spot;
import com.belredex.net.HttpHelper;
import com.belredex.net.HyOAuthHelper;
import com.belredex.net.HyParameter;
import com.belredex.net.PrefDef;
import com.belredex.utils.NetWorkUtil;
import com.belredex.utils.SettingTools;
import com.belredex.utils.TimesUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public static boolean IsDebug=true;

	private EditText mEditName;
	private EditText mEditPass;
	private TextView mVersionName;
	private TextView mForgetPwdTextView;
	private TextView mRegister;
	private ImageButton btnScanImageButton;
	/**
	 * Request code passed to startActivityForResult when the scanner opens; onActivityResult
	 * ignores any result not carrying it.
	 */
	private static final int REQUEST_SPOT_LOGIN_CODE = 1;

	/**
	 * These two fields and mEditName/mEditPass are looked up from the same view ids, so both pairs
	 * point at the same widgets: checkUser validates through this pair while the login click reads
	 * through the other.
	 */
	EditText editTextname;
	EditText editTextpass;

	public static boolean flag = false;
	MyApp app;
	View login_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		mVersionName=((TextView) findViewById(R.id.tv_version));
		if (getIntent().getBooleanExtra("is_updata_pass", false)) {
			getIntent().getStringExtra("msg");
			getIntent().getStringExtra("code");
		}
		mForgetPwdTextView = (TextView) findViewById(R.id.forgetPwd);
		mForgetPwdTextView.setOnClickListener(this);
		mRegister = (TextView) findViewById(R.id.register_pass);
		mRegister.setOnClickListener(this);
		btnScanImageButton = (ImageButton) findViewById(R.id.btnScan);
		btnScanImageButton.setOnClickListener(this);

		editTextname = (EditText) findViewById(R.id.editUserName);
		editTextpass = (EditText) findViewById(R.id.editPassword);
		Typeface fontArial = Typeface.DEFAULT;
		editTextpass.setTypeface(fontArial);
		editTextpass.setTransformationMethod(new PasswordTransformationMethod());

		login_ll = findViewById(R.id.login_ll);
		// Tapping the outer layout hides the soft keyboard; peekDecorView returns null before the
		// window's decor exists, hence the guard.
		login_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		mEditName = (EditText) findViewById(R.id.editUserName);
		mEditPass = (EditText) findViewById(R.id.editPassword);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// checkUser puts an inline error on the first empty field and blocks; only then is
				// network availability checked, with a toast if it is down.
				if (checkUser()) {
					if (NetWorkUtil.isNetworkAvailable(getBaseContext())) {//需要网络可用才作登录
							// Each click builds a fresh cached thread pool and runs LoginTask on
							// it rather than on AsyncTask's default serial executor.
							ExecutorService es = Executors.newCachedThreadPool();
							new LoginTask(mEditName.getText().toString(), mEditPass.getText().toString()).executeOnExecutor(es);
					} else {
						Toast.makeText(getBaseContext(), //定义一个Toast
								R.string.login_no_network, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});

		app = (MyApp) getApplication();
        boolean isLoginedOK=MyApp.getInstance().isLogined();

		// Both branches prefill the name field with the saved login name.
		if (app.isWlanMode) {
			String login =  app.LoginName;
			mEditName.setText(login);
		}else{
			mEditName.setText(app.LoginName);
		}
        // The routing checks run in order and the first match wins: saved event and spot ids with
        // isSpot go to the sign-in screen, a logged-in session goes to event selection, and ids
        // alone go to sign-in. getUserInfo is started before finish, so its result lands in MyApp
        // after this activity has closed.
        if (app.CurrentEventId>0 && app.CurrentSpotId>0 && app.isSpot ) {
            SettingTools.putLastTime();
            if (!app.isWlanMode) {
                new getUserInfo().execute();}
            Intent e = new Intent(LoginActivity.this, SignInActivity.class);
            startActivity(e);
            finish();
            return;
        }
		//登过录，就直接进到选事件页面
		if(isLoginedOK) {
            SettingTools.putLastTime();
            if (!app.isWlanMode) {
                new getUserInfo().execute();}
			Intent e = new Intent(LoginActivity.this,SelectEventActivity.class);
			startActivity(e);
			finish();
			return;
		}
        // This branch does not return, so the version label and agreement text below are still set
        // on an activity that is already finishing.
        if (app.CurrentEventId>0 && app.CurrentSpotId>0) {
            SettingTools.putLastTime();
            Intent e = new Intent(LoginActivity.this, SignInActivity.class);
            startActivity(e);
            finish();
        }
		// getVersion yields an empty string on failure, in which case the label ends in " v".
		mVersionName.setText(getString(R.string.version_label)+" v"+getVersion());

		showAppend();
	}

	/**
	 * Builds the consent line "您登录即代表同意并接受《易签服务协议》及《用户隐私政策》". Each bracketed title is a
	 * ClickableSpan that opens WebActivity with "title" and "url" extras, and the current time in
	 * milliseconds is appended as a query string, so every open requests a distinct URL.
	 */
	private void showAppend() {
		TextView tv_append = (TextView) findViewById(R.id.tv_append);

		SpannableStringBuilder sb = new SpannableStringBuilder();
		SpannableStringBuilder sb1 = new SpannableStringBuilder();
		SpannableStringBuilder sb2 = new SpannableStringBuilder();

		String str1 = "《易签服务协议》";
		sb1.append(str1);
		sb1.setSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, WebActivity.class);
				intent.putExtra("title","《易签服务协议》");
				intent.putExtra("url","https://sso.yiqian.example/register/agreement?"+System.currentTimeMillis());
				startActivity(intent);
			}

			// Overriding updateDrawState with an empty body drops ClickableSpan's default
			// underline and link colour, so only the blue ForegroundColorSpan styles the text.
			@Override
			public void updateDrawState(@NonNull TextPaint ds) {

			}
		},0,sb1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb1.setSpan(new ForegroundColorSpan(Color.BLUE),0,sb1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		String str2 = "《用户隐私政策》";
		sb2.append(str2);
		sb2.setSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, WebActivity.class);
				intent.putExtra("title","《用户隐私政策》");
				intent.putExtra("url","https://static.yiqian.example/mark.html?"+System.currentTimeMillis());
				startActivity(intent);
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {

			}
		},0,sb2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb2.setSpan(new ForegroundColorSpan(Color.BLUE),0,sb2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		String str = "您登录即代表同意并接受";
		sb.append(str).append(sb1).append("及").append(sb2);
		// LinkMovementMethod is what routes taps on the TextView to the ClickableSpans; without it
		// the titles would not respond.
		tv_append.setMovementMethod(LinkMovementMethod.getInstance());
		tv_append.append(sb);
	}

	/**
	 * Reads this package's versionName from PackageManager; any exception, such as the package not
	 * being found, yields an empty string.
	 */
	public String getVersion() {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Refreshes the logged-in user on a worker thread via app.Api.getLoginUser. A non-null result
	 * overwrites the real name, the full-mobile limit and the permissions, which are also stored
	 * as JSON in UserPermissions2; a null result leaves them unchanged. finish is called either
	 * way.
	 */
	private class getUserInfo extends AsyncTask<Void, Void, LoginUser>{

		@Override
		protected  LoginUser doInBackground(Void... params) {

			LoginUser user1 = app.Api.getLoginUser();
			return user1;
		}

		@Override
		protected void onPostExecute(LoginUser user1) {
			super.onPostExecute(user1);
			if (user1!=null) {
				app.RealName = user1.getRealname();
				app.LimitSeeFullMobile = user1.getLimitSeeFullMobile();
				app.UserPermissions = user1.getUserPermissions();
				app.UserPermissions2 = new Gson().toJson(user1.getUserPermissions());
			}
			finish();
		}
	}
	/**
	 * 验证校验
	 * @return
	 */
	private boolean checkUser(){
		if (editTextname.getText().toString().trim().equals("")) {
			editTextname.setError(getString(R.string.login_user_name_empty));
			return false;
		}
		if (editTextpass.getText().toString().trim().equals("")) {
			editTextpass.setError(getString(R.string.login_password_empty));
			return false;
		}
		

		return true;
	}

	@Override
	public void onInventory(String data) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnScan:
				Intent intent = new Intent(LoginActivity.this, CaptureActivity.class);
				intent.putExtra("scanType", 1);
				intent.putExtra("is_Visibility_right_btn", true);
				startActivityForResult(intent, REQUEST_SPOT_LOGIN_CODE);
				break;
			case R.id.forgetPwd:
				Intent intent_forget = new Intent(LoginActivity.this, ResetPasswordActivity.class);
				intent_forget.putExtra("type", true);
				startActivity(intent_forget);
				break;
			case R.id.register_pass:
				Intent intent_register = new Intent(LoginActivity.this, ResetPasswordActivity.class);
				intent_register.putExtra("type", false);
				startActivity(intent_register);
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_SPOT_LOGIN_CODE) {
			int error = data.getIntExtra("error", 0);
			String spotAccount= data.getStringExtra("data");
			if (error!=0 && !spotAccount.startsWith("http://")){
				Toast.makeText(this, R.string.login_scan_error, Toast.LENGTH_SHORT).show();
				return;
			}

			String[] accounts =spotAccount.split("#");
			// 扫码内容需为 账号#密码
			if (accounts.length < 2) {
				Toast.makeText(this, R.string.login_scan_error, Toast.LENGTH_SHORT).show();
				return;
			}
			String name =accounts[0];
			String pass =accounts[1];
			if (name.startsWith("http://")) {
				mEditName.setText(name);
			}else{
				mEditName.setText(name);
			}


			mEditPass.setText(pass);
			if (checkUser()) {
				if (NetWorkUtil.isNetworkAvailable(getBaseContext())) {//需要网络可用才作登录
					Log.e("123", "0-------222---------00000");
					// Unlike the login button, this path runs LoginTask through execute(), on
					// AsyncTask's default executor.
					new LoginTask(name, pass.toString()).execute();
				} else {
					Toast.makeText(getBaseContext(), //定义一个Toast
							R.string.login_no_network, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	/**
	 * 详细信息
	 * @param response
	 */

	 private void dialogV2( final ApiResponse<Object> response ){
		 // Shows a non-cancelable dialog using the check_user_dialog layout, sized to full width
		 // and half the display height. The button's action depends on the response: scheme code
		 // "-30" opens ResetPasswordActivity in edit mode with the error entry's uri, and response
		 // code 601 opens a download page in the browser. The dialog is dismissed after either
		 // action.
		 LayoutInflater inflater = LayoutInflater.from(this);
		 LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.check_user_dialog, null);
		 // The shared dialog field is overwritten by each call here or in dialog(), so dismiss
		 // acts on the most recently created dialog.
		 dialog = new AlertDialog.Builder(this).create();

		 //设置对话框不可取消
		 dialog.setCancelable(false);
		 dialog.show();
		 dialog.getWindow().setContentView(layout);
		 Display display = getWindowManager().getDefaultDisplay();
		 WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		 lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		 lp.height = display.getHeight() / 2;
		 lp.gravity = Gravity.CENTER;
		 dialog.getWindow().setAttributes(lp);

		 final TextView btn_ok = (TextView) layout.findViewById(R.id.dialog_ok);
		 TextView tvTitle = (TextView) layout.findViewById(R.id.dialog_msg);
		 tvTitle.setText(response.message);

		 btn_ok.setText(R.string.ok);
		 // response.data is a plain Object, so it is serialized to JSON and parsed back as
		 // OAuthErrEntry. Null data becomes the JSON text "null" and parses back to null, which
		 // the checks below guard against.
		 final OAuthErrEntry mOAuthErrEntry=new Gson().fromJson(new Gson().toJson(response.data), new TypeToken<OAuthErrEntry>(){}.getType());;
		 // The "立即修改" label needs both code -1 and scheme "-30", whereas the click handler below
		 // checks the scheme code alone.
		 if(response.code==-1&&mOAuthErrEntry!=null&&"-30".equals(mOAuthErrEntry.schemecode)){
			 btn_ok.setText("立即修改");
		 }
		 btn_ok.setTextColor(getResources().getColor(R.color.delete_color));
		 btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(mOAuthErrEntry!=null&&"-30".equals(mOAuthErrEntry.schemecode)){
					Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
					intent.putExtra("type", false);
					intent.putExtra("edit", true);
					intent.putExtra("url", mOAuthErrEntry.uri);
					LoginActivity.this.startActivity(intent);
				}
			 	if(response.code==601){
			 		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://corp.yiqian.example/download/mobi"));
			 		startActivity(intent);
			 	}
				dialog.dismiss();
			}
		});
	}

	/**
	 * 详细信息
	 * @param message
	 */

	Dialog dialog;
	/**
	 * Same dialog layout as dialogV2, but driven by a plain string code. "-30" relabels the button
	 * and opens ResetPasswordActivity in edit mode with no url; "601" opens the download page. Any
	 * other code, such as the "1" passed for the upgrade notice, just dismisses.
	 */
	private void dialog(final String message, final String code1 ){
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.check_user_dialog, null);
		dialog = new AlertDialog.Builder(this).create();

		//设置对话框不可取消
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = display.getHeight() / 2;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);

		final TextView btn_ok = (TextView) layout.findViewById(R.id.dialog_ok);
		TextView tvTitle = (TextView) layout.findViewById(R.id.dialog_msg);
		tvTitle.setText(message);

		btn_ok.setText(R.string.ok);
		if("-30".equals(code1)){
			btn_ok.setText("立即修改");
		}
		btn_ok.setTextColor(getResources().getColor(R.color.delete_color));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if("601".equals(code1)){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://corp.yiqian.example/download/mobi"));
					startActivity(intent);
				}
				if("-30".equals(code1)){
					Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
					intent.putExtra("type", false);
					intent.putExtra("edit", true);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
	}



    /**
     * Writes the login name to preferences through PrefDef.putLoginName when no old name is stored
     * or the stored name differs; an identical name is left as is.
     */
    private class ClearCacheFileTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String oldName=PrefDef.getOldLoginName();
            if(TextUtils.isEmpty(oldName)){
                PrefDef.putLoginName(params[0]);
                return null;
            }
            if(!oldName.equals(params[0])){
                PrefDef.putLoginName(params[0]);
            }
            return null;
        }
    }



	/**
	 * 登录任务
	 * 
	 * 
	 */
	private class LoginTask extends AsyncTask<Void, Void, ApiResponse<Object>>
			implements DialogInterface.OnCancelListener {
		/**
		 * 加载弹窗
		 */
		ProgressHUD mProgressHUD;
		private String mName;
		private String mPwd;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(LoginActivity.this,
					LoginActivity.this.getResources().getString(
							R.string.loading), true, true, this);
			super.onPreExecute();
		}

		@Override
		public void onCancel(DialogInterface arg0) {
			// Cancelling the HUD cancels the task with interruption allowed. AsyncTask then calls
			// onCancelled instead of onPostExecute, so no routing or dialog follows.
			cancel(true);//true代表如果任务已经开始了，则根据mayInterruptIfRunning参数决定是否中断当前任务。
														//false，那么只有仍处于队列中的任务会被取消完成
			mProgressHUD.dismiss();//取消进度条框
		}

		/**
		 * 登录
		 * @param name 账号
		 * @param pwd 密码
		 */
		public LoginTask(String name, String pwd) {
			// The trimmed password goes into app.wlanPass and the "wlanPass" preference as soon as
			// the task is built, on every path and whether or not the login later succeeds.
			mName = name.trim();
			mPwd = pwd.trim();  //去空格
			app.wlanPass=mPwd;
			PrefDef.put("wlanPass",mPwd);
		}


		@Override
		protected ApiResponse<Object> doInBackground(Void... arg0) {//进行行后台计算所要执行的具体任务，doInBackground()方法中所执行的任务是运行在工作线程中
		//具体来执行一些耗时的操作。它只接受一个类型为 Params 的可变长度参数。
		//这个方法是主体，是必须要实现的。
			ApiResponse<Object> response = new ApiResponse<Object>();

            Log.e("123", "0-------doInBackground---------00000");
			// A spot account is one or more digits, a hyphen, then digits: "1024-7" matches, while
			// "1024-7a", "-7" and "abc" do not.
			if (Pattern.matches("^\\d+-\\d+$", mName)) {
				List<HyParameter> parms = new ArrayList<HyParameter>();
				parms.add(new HyParameter("username", mName));
				parms.add(new HyParameter("password", mPwd));
				parms.add(new HyParameter("source", "access key"));

				String json = HttpHelper.getHyData("http://newapi.yiqian.example/event/ScanSpotIdLoginHandler.ashx", parms);
				//设置当前登陆模式
				app.isSpot=false;
				app.isWlanMode=false;

				try {
					JSONObject result = new JSONObject(json);
					Log.v(BaseConfig.LogKey,"登录结果"+json);
					// On success the spot is saved locally. Its begin time comes from
					// app.DateFrom, or 0 when that is null, and the spot's event is then loaded. A
					// null spot or null event ends the attempt with code 1 and a specific error
					// message.
					if (result.optBoolean("success")) {
						JSONObject data = result.getJSONObject("data");

						long begintime=0;
						begintime=app.DateFrom==null?0: TimesUtils.formatTime2Millis(app.DateFrom);
						Spot spot = app.Api.AutoSaveOneSpot(data.toString(), begintime);
						if (spot == null) {
							response.code = 1;
							response.message = getString(R.string.login_error_info_1);
							return response;
						}
						Event event = app.Api.GetOneEvent(spot.EventId, true);
						if (event == null) {
							response.code = 1;
							response.message = getString(R.string.login_error_info_2);
							return response;
						}

						MyApp.getInstance().ScrmCompanyId=event.ScrmCompanyId;
						app.UserId=event.UserId;

						app.spotType=spot.SpotType;
						app.JoinCates = event.JoinCates;
						// When the event has no JoinCates2 text, it is rebuilt as JSON from
						// JoinCates so that both forms are always populated.
						if(TextUtils.isEmpty(event.JoinCates2)){
							app.JoinCates2=new Gson().toJson(event.JoinCates);
						}else{
							app.JoinCates2 = event.JoinCates2;
						}
						app.IsOpenFaceSign=event.IsOpenFaceSign;
						app.IsSignCodeEncrypt=event.IsSignCodeEncrypt;
						// EnableModules is serialized to JSON and read back through app.Api.gson
						// as a List<String>, keeping the string and list forms in step.
						app.EnableModules2=new Gson().toJson(event.EnableModules);
						app.EnableModules = app.Api.gson.fromJson(app.EnableModules2, new TypeToken<List<String>>() {}.getType());
						app.CurrentEventTitle = event.Title;
						app.SpotAction=spot.SpotAction;
						app.CurrentEventId = event.EventId;
						app.CurrentSpotId = spot.SpotId;
						app.SignInDisplay = spot.SignInDisplay;
						app.SignInDisplayFieldName = spot.SignInDisplayFieldName;
						app.fields = event.Fields;
						// Text in braces becomes the display field list and text in brackets
						// becomes roomDisplayName. For example, "{姓名} {公司}[A厅]" yields fields [姓名,
						// 公司] and rooms [A厅]. The second matcher reads app.SignInDisplayFieldName,
						// which was copied from the spot just above.
						if (!TextUtils.isEmpty(spot.SignInDisplayFieldName)) {
							Pattern p =Pattern.compile("(\\{[^\\}]*\\})");
							Matcher m = p.matcher(spot.SignInDisplayFieldName);
							List<String> arr = new ArrayList<String>();
							while (m.find()) {
								arr.add(m.group().replace("{", "").replace("}", "").trim());
							}
							app.CurrentSpotField = new ArrayList<String>();
							app.CurrentSpotField.addAll(arr);

							Pattern p2 =Pattern.compile("(\\[[^\\]]*\\])");
							Matcher m2 = p2.matcher(app.SignInDisplayFieldName);
							List<String> arr2 = new ArrayList<String>();
							while (m2.find()) {
								arr2.add(m2.group().replace("[", "").replace("]", "").trim());
							}
							app.roomDisplayName = arr2;
						} else {
							// With no display template, the fields default to name, company and
							// title, and roomDisplayName keeps its previous value.
							app.CurrentSpotField = new ArrayList<String>();
							app.CurrentSpotField.add("姓名");
							app.CurrentSpotField.add("公司");
							app.CurrentSpotField.add("职位");
						}

						app.OnlySignInUserMode = true;
						app.spotType = spot.SpotType;
						app.SpotName = spot.Title;
						app.LoginName = mName;
						app.wlanPass=mPwd;
						app.saveAllStatus();
						Log.v(BaseConfig.LogKey,"保存签到点登录结果："+data.toString());
						response.code = 0;
						response.message =null;
						// UserTimeOut is returned as a Double in response.data; onPostExecute
						// multiplies it by 3,600,000, treating it as hours.
						response.data=data.getDouble("UserTimeOut");

					} else {
						JSONObject err = result.getJSONObject("data");
						String msg = err.getString("error");

						response.code = 1;
						response.message = msg;
					}
				} catch (Exception ex) {
					Log.v(BaseConfig.LogKey, ex.toString());
					response.code = 1;
					response.message = getString(R.string.login_error_info_3);
				}


			} else if(mName.startsWith("http://")){
				// The WLAN server reports success as the string "true", which maps to code 0;
				// anything else, including null, maps to 1.
				response.code = "true".equals(app.wlanApi.wlanLogin(mName)) ? 0 : 1;
				response.message = getString(R.string.login_faile);
			}else{
				app.isWlanMode=false;
				app.OnlySignInUserMode=false;
				app.isSpot=true;
				Log.e("123", "0----------------00000");
				response =HyOAuthHelper.loginV2(mName,mPwd);
			}

			// Every path except WLAN fetches the LoginUser after a successful login, so
			// onPostExecute can check user errors and copy profile fields.
			if(!mName.startsWith("http://")){
				if (response.code == 0) {
					response.user=  app.Api.getLoginUser();
				}
			}
			return response;
		}



		/**
		 *在doInBackground()方法执行完成以后，会继续运行这个方法
		 * 用于在运行在UI线程当中，可以对UI控件进行设置。doInBackground()方法中的返回值将会作为参数传递到这个方法中
		 *
		 * @param result
		 */
		@Override
		protected void onPostExecute(ApiResponse<Object> result) {
			if (mProgressHUD != null && mProgressHUD.isShowing()) {
				mProgressHUD.dismiss();
			}

			// This block applies only when a LoginUser was fetched. A non-empty user error clears
			// all data, strips "&code=-10" and shows it with the user's code, then stops. For
			// non-spot names, a failed result clears data and shows dialogV2 without stopping. A
			// CompanyId of 0 or less clears preferences and shows the upgrade notice.
			if(!mName.startsWith("http://")) {
				LoginUser user = result.user;
				if (user != null) {
					if (!TextUtils.isEmpty(user.getError())) {
						app.clearAllData();
						if (user.getError().contains("&code")) {
							user.setError(user.getError().replace("&code=-10", ""));
						}
						dialog(user.getError(), user.getCode());
						return;
					} else {
						if(!Pattern.matches("^\\d+-\\d+$", mName)){
							if(result.code!=0){
								app.clearAllData();
								dialogV2(result);
							}
							if (user.CompanyId<=0) {
								app.clearAllPrefDef();
								dialog(getString(R.string.login_upgrade_pc),"1");
								return;
							}
						}
						app.UserId = user.getUserid();
						app.RealName = user.getRealname();
						app.LimitSeeFullMobile = user.getLimitSeeFullMobile();
						app.UserPermissions = user.getUserPermissions();
						app.UserPermissions2 = new Gson().toJson(user.getUserPermissions());
						// Grouping is disabled so the formatted number reads like "7200000" rather
						// than "7,200,000", which Long.valueOf could not parse. For example, 2
						// hours gives 2 × 3,600,000 = 7,200,000 ms.
						NumberFormat nf = NumberFormat.getInstance();
						nf.setGroupingUsed(false);
						app.UserTimeOut = Long.valueOf(nf.format(user.getUserTimeOut() * 60 * 60 * 1000));
					}
				}
			}
			// On the spot path, the timeout taken from the user above is overwritten by the one
			// returned in result.data. For example, 12.0 hours gives 43,200,000 ms. Any exception
			// during this step is shown as a toast.
			if (Pattern.matches("^\\d+-\\d+$", mName)) {
				try {
					if (result.code == 0) {
						new ClearCacheFileTask().execute(mName);

						SettingTools.putLastTime();
						SettingTools.putLastTime();
						NumberFormat nf = NumberFormat.getInstance();
						nf.setGroupingUsed(false);
						app.UserTimeOut= Long.valueOf(nf.format((double)result.data * 60 * 60 * 1000));
						Intent i = new Intent(LoginActivity.this, SignInActivity.class);
						LoginActivity.this.startActivity(i);
						finish();
						app.saveAllStatus();
					} else {
						dialogV2(result);
					}
				} catch (Exception e) {
					Toast.makeText(LoginActivity.this, e.toString(), Toast.LENGTH_LONG).show();
					Log.v(BaseConfig.LogKey, e.toString());
				}

			} else if(mName.startsWith("http://")){
				if(result.code==0){
					app.LoginName = mName;
					app.wlanPass=mPwd;
					app.isWlanMode=true;
					app.isSpot=false;
					PrefDef.put("isWlanMode",Boolean.toString(app.isWlanMode));
					PrefDef.put("isSpot",Boolean.toString(app.isSpot));

					PrefDef.put("wlanPass", app.wlanPass);
					PrefDef.put("face_ip", mName.replace("http://","").replace("/qd","").replace(":51985",""));

					Intent i2 = new Intent(LoginActivity.this,SelectEventActivity.class);
					LoginActivity.this.startActivity(i2);
					finish();
					app.saveAllStatus();
				}else{
					Toast.makeText(LoginActivity.this, R.string.login_faile, Toast.LENGTH_SHORT).show();
				}
			}else{
				// A successful OAuth login resets the spot counter, saves the login name and opens
				// event selection. A failure clears all data and shows the error dialog.
				if (result.code == 0) {
					new ClearCacheFileTask().execute(mName);
					app.CurrentSpotCounting=0;
					// 保存用户个人信息
					app.LoginName = mName;
					app.saveAllStatus();
					Intent i = new Intent(LoginActivity.this,SelectEventActivity.class);
					startActivity(i);
					SettingTools.putLastTime();
					finish();
				} else {
					app.clearAllData();
					dialogV2(result);
				}
			}
		}
	}
}
