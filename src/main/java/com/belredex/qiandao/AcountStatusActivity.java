/*
 * Dialog-style screen that shows an account-status message passed in the launching intent. The
 * needSync extra chooses between two buttons: relogin or sync. Relogin opens a download page in
 * the browser when the code is "601". Any other code clears app state and restarts LoginActivity,
 * forwarding the message and code. Sync runs SyncTask, which checks the network, then the
 * remaining sign-in count, then uploads scan logs. Its result becomes a toast, the sign-count
 * popup, or a return to login. Back is disabled, so the buttons are the only way out.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.utils.NetWorkUtil;

/**
 * 账户状态提示对话框
 * 
 */
public class AcountStatusActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Extra keys read from the launching intent. The same names are written into the LoginActivity
	 * and WebActivity intents.
	 */
	private final static String EXTRA_KEY_MSG = "msg";
	private final static String EXTRA_KEY_CODE = "code";
	private final static String EXTRA_KEY_URL = "url";
	private final static String EXTRA_KEY_TITLE = "title";
	private final static String EXTRA_KEY_NEEDSYNC = "needSync";
	private final static String EXTRA_KEY_UPDATE_PWD = "is_updata_pass";
	/**
	 * Negative sentinels from SyncTask. onPostExecute treats any value other than these four as
	 * success.
	 */
	private static final int CODE_ERROR_NETWORK = -100;
	private static final int CODE_ERROR_SYNC = -200;
	private static final int CODE_ERROR_SIGN_COUNT = -300;
	/**
	 * doInBackground itself never returns -1; only a SynScanLog result can equal it.
	 */
	private static final int CODE_ERROR_SYNC_OTHER = -1;
	/**
	 * A sign count at or below USE_COUNT means none are left. UN_SGIN is the signZero value passed
	 * to the popup.
	 */
	public static final int USE_COUNT = 0;
	public static final int UN_SGIN = -10000;
	private static final String CODE_VERSION_UPDATE = "601";

	private TextView mTvMsg;
	private TextView mTvRelogin;

	private TextView mTvSync;
	private String msg;
	private String code;
	/** 此错误是否需要同步数据 */
	private boolean mNeedSyncData = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accout_status_dialog);
		// An empty BitmapDrawable draws nothing, which removes the default window background
		// behind the dialog layout.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		msg = getIntent().getStringExtra(EXTRA_KEY_MSG);
		code = getIntent().getStringExtra(EXTRA_KEY_CODE);
		mNeedSyncData = getIntent().getBooleanExtra(EXTRA_KEY_NEEDSYNC, false);
		mTvMsg = (TextView) findViewById(R.id.dialog_msg);
		mTvRelogin = (TextView) findViewById(R.id.dialog_relogin);
		mTvSync = (TextView) findViewById(R.id.dialog_sync);
		mTvRelogin.setOnClickListener(this);
		mTvSync.setOnClickListener(this);
		mTvMsg.setText(msg);

		// The tip is appended to the msg field itself, so the longer text is what later reaches
		// LoginActivity. Relogin is hidden, so the user must sync first.
		if (mNeedSyncData) {
			msg = msg + "\n" + getString(R.string.need_sync_tip);
			mTvMsg.setText(msg);
			mTvSync.setVisibility(View.VISIBLE);
			mTvRelogin.setVisibility(View.GONE);
		} else {
			mTvSync.setVisibility(View.GONE);
			mTvRelogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_relogin:
			// For code "601" the browser opens and this dialog stays up.
			if (CODE_VERSION_UPDATE.equals(code)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.meeting-app.example/download/mobi")));
			} else {
				// Finishes first, then clears global state, then starts a fresh login with
				// is_updata_pass set to true.
				finish();
				MyApp.getInstance().clearAll();
				Intent intent = new Intent(AcountStatusActivity.this,
						LoginActivity.class);
				intent.putExtra(EXTRA_KEY_UPDATE_PWD, true);
				intent.putExtra(EXTRA_KEY_MSG, msg);
				intent.putExtra(EXTRA_KEY_CODE, code);
				startActivity(intent);
			}
			break;
		case R.id.dialog_sync:
			// A new task is created on every click, because an AsyncTask instance can execute only
			// once.
			new SyncTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 同步任务
	 * 
	 */
	public class SyncTask extends AsyncTask<Integer, Void, Integer> implements
			DialogInterface.OnCancelListener {
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The HUD is cancelable and reports to onCancel below.
			mProgressHUD = ProgressHUD.show(AcountStatusActivity.this,
					getResources().getString(R.string.loading_sync), true,
					false, this);
		}

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			// After cancel(true) the framework skips onPostExecute, so no toast or navigation
			// follows a cancelled sync.
			cancel(true);
			if (mProgressHUD != null) {
				mProgressHUD.dismiss();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// 判断是否联网
				if (!NetWorkUtil.isNetworkAvailable(AcountStatusActivity.this)) {
					return CODE_ERROR_NETWORK;
				}
				// 检查剩余签到次数
				if (MyApp.getInstance().Api.getSignCount(
						MyApp.getInstance().CurrentEventId,
						MyApp.getInstance().ScrmCompanyId) <= USE_COUNT) {
					// Example: a count of 0 returns -300 even when the event id is valid.
					return CODE_ERROR_SIGN_COUNT;
				} else if (MyApp.getInstance().CurrentEventId > 0) {
					return MyApp.getInstance().Api.SynScanLog(MyApp
							.getInstance().CurrentEventId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Also reached after any exception, which is printed and reported as a sync error.
			return CODE_ERROR_SYNC;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mProgressHUD != null) {
				mProgressHUD.dismiss();
			}
			// The boxed Integer is unboxed for each int comparison.
			if (result == CODE_ERROR_NETWORK) {
				Toast.makeText(AcountStatusActivity.this,
						R.string.error_network_msg, Toast.LENGTH_LONG).show();
			} else if (result == CODE_ERROR_SYNC) {
				Toast.makeText(AcountStatusActivity.this,
						R.string.error_sync_msg, Toast.LENGTH_LONG).show();
			} else if (result == CODE_ERROR_SYNC_OTHER) {
				Toast.makeText(AcountStatusActivity.this,
						R.string.error_sync_other_msg, Toast.LENGTH_LONG)
						.show();
			} else if (result == CODE_ERROR_SIGN_COUNT) {
				// Passes 0 and -10000. Since -10000 is not greater than 0, the popup shows its
				// tv1/tv2 variant.
				popupWindowBySginCount(USE_COUNT, UN_SGIN);
			} else { // 同步成功, 回去登录页面
				// Success repeats the relogin path: clear state and reopen login with the same
				// extras.
				Toast.makeText(AcountStatusActivity.this,
						R.string.success_sync_msg, Toast.LENGTH_LONG).show();
				finish(); // 退出
				MyApp.getInstance().clearAll();
				Intent intent = new Intent(AcountStatusActivity.this,
						LoginActivity.class);
				intent.putExtra(EXTRA_KEY_UPDATE_PWD, true);
				intent.putExtra(EXTRA_KEY_MSG, msg);
				intent.putExtra(EXTRA_KEY_CODE, code);
				startActivity(intent);
			}
		}
	}

	/** 没有使用次数弹出 */
	public void popupWindowBySginCount(int signCount, final int signZero) {

		// Built fresh on each call as a full-screen dialog inflated from its own layout.
		final Dialog mCameraDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.pop_window_by_sign_zero, null);
		ImageView popClose = (ImageView) view.findViewById(R.id.pop_colse);
		Button buyQiandao = (Button) view.findViewById(R.id.tv_buy_count);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);

		TextView tv0 = (TextView) view.findViewById(R.id.tv0);
		LinearLayout tv3 = (LinearLayout) view.findViewById(R.id.tv3);
		TextView tv31 = (TextView) view.findViewById(R.id.tv31);
		TextView tv33 = (TextView) view.findViewById(R.id.tv33);
		TextView tv4 = (TextView) view.findViewById(R.id.tv4);
		// When signZero exceeds signCount, both numbers are shown with the keqiandao suffix in the
		// tv0/tv3/tv4 group. Otherwise only the generic tv1/tv2 text is shown.
		if (signZero > signCount) {
			tv31.setText(signZero + getString(R.string.keqiandao));
			tv33.setText(signCount + getString(R.string.keqiandao));
			tv0.setVisibility(View.VISIBLE);
			tv3.setVisibility(View.VISIBLE);
			tv4.setVisibility(View.VISIBLE);
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		} else {
			tv0.setVisibility(View.GONE);
			tv3.setVisibility(View.GONE);
			tv4.setVisibility(View.GONE);
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
		}

		/** 购买签到次数 */
		buyQiandao.setOnClickListener(v -> {
			// Opens WebActivity on a purchase page whose query carries UserId and CurrentEventId
			// as %d values. The popup stays open behind it.
			Intent intent = new Intent(AcountStatusActivity.this,
					WebActivity.class);
			intent.putExtra(EXTRA_KEY_TITLE,
					getString(R.string.BuySignInCount));
			intent.putExtra(EXTRA_KEY_URL, String.format(
					"https://www.shop-portal.example/Pushings/CustomizedDataForm/index?UserId=%d&BusinessId=%d&ChannelManagementName=电子签到-在线申购-6611191&ModuleName=升级人次",
					MyApp.getInstance().UserId,
					MyApp.getInstance().CurrentEventId));
			startActivity(intent);
		});
		// Closing dismisses only the popup; the status dialog underneath remains.
		popClose.setOnClickListener(v -> { mCameraDialog.dismiss(); });
		mCameraDialog.setContentView(view);
		mCameraDialog.show();
	}

	/**
	 * The empty body without super makes Back do nothing.
	 */
	@Override
	public void onBackPressed() {

	}
}
