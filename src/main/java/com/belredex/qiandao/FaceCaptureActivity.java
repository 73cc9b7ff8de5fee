/*
 * Runs a face sign-in screen: a camera preview captures three frames, the second is sent for face
 * detection, and the detected face is matched against the group in `MyApp.cowdId`. A qualifying
 * match is looked up as an event user, optionally signed in, and shown in `tvShow`. Control flows
 * from `takeBtnClick` to `CameraSurfaceView.startCapture`, then `onResullt`, `checkImageData`,
 * `handlerCheck`, the match callback and `GetEventUserTask`. The `getReplayTime` flag is shared
 * along this path: it goes false when frames arrive and back to true on every return path.
 */
package com.belredex.qiandao;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.belredex.api.BaseConfig;
import com.belredex.entry.EventUser;
import com.belredex.entry.Spot;
import com.belredex.entry.UserListResult;
import com.belredex.qiandao.utils.CustomUtil;
import com.belredex.qiandao.utils.MeasureUtil;
import com.belredex.qiandao.utils.StringUtils;
import com.belredex.qiandao.utils.ToastUtils;
import com.belredex.qiandao.view.CameraSurfaceView;
import com.belredex.utils.AppNetworkInfo;
import com.techshino.eyekeysdk.api.CheckAPI;
import com.techshino.eyekeysdk.entity.Face;
import com.techshino.eyekeysdk.entity.FaceAttrs;
import com.techshino.eyekeysdk.entity.FaceIdentify;
import com.techshino.eyekeysdk.entity.MatchIdentify;
import com.techshino.eyekeysdk.entity.ResultIdentify;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaceCaptureActivity extends BaseActivity implements
		CameraSurfaceView.FaceCallback {

	private static final String TAG = FaceCaptureActivity.class
			.getSimpleName();

	/**
	 * Starts from the `ARG_CAMERA_ID` extra (default 0) and is toggled between 0 and 1 by the
	 * switch button.
	 */
	private int mCameraId;
	@Bind(R.id.cameraSurface)
	CameraSurfaceView mSurfaceView;
	@Bind(R.id.img1)
	ImageView mImg1;
	@Bind(R.id.img2)
	ImageView mImg2;
	@Bind(R.id.img3)
	ImageView mImg3;
	@Bind(R.id.takeBtn)
	ImageView mTakeBtn;
	@Bind(R.id.verifyLayout)
	LinearLayout mVerifyLayout;
	@Bind(R.id.verifyImg)
	ImageView mVerifyImg;
	@Bind(R.id.qiehuan)
	ImageView qiehuan;
	@Bind(R.id.img_back)
	TextView imgBack;

	/**
	 * Extra keys are prefixed with the simple class name, giving for example
	 * "FaceCaptureActivity.camera_id".
	 */
	public static final String ARG_CAMERA_ID = FaceCaptureActivity.class
			.getSimpleName() + ".camera_id";
	public static final String ARG_NAME = FaceCaptureActivity.class
			.getSimpleName() + ".name";
	@Bind(R.id.verifyText)
	TextView mVerifyText;
	@Bind(R.id.tvShow)
	TextView tvShow;
	@Bind(R.id.bgFrame)
	ImageView mBgFrame;

	/**
	 * Cleared once the failure panel animates in.
	 */
	private boolean isRefresh = true;
	private String mName;
	private SoundPool mSoundPool;
	/**
	 * Created in `initData` with cancelling disabled.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Read from the "spotid" extra (0 if absent); used by the user search and the sign-in check.
	 */
	long spotid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// Views must be bound before `initData` touches `imgBack`, `qiehuan` and `mSurfaceView`.
		ButterKnife.bind(this);
		initWindow();
		// Off Wi-Fi the user gets a modal choice; loading below still starts, and only the
		// dialog's cancel button leaves the screen.
		if (!AppNetworkInfo.isWifi(this)) {
			dialogMsg();

		}

		// Searches from index 0 with an empty keyword and all users included; the task itself only
		// shows and hides a progress HUD.
		new ReadAllUserList(0, true)
				.execute(new String[] { String.valueOf(0), "" });
		initData();
	}

	/**
	 * Shows a non-cancelable dialog: the confirm button just closes it, and the cancel button
	 * closes it and switches screens.
	 */
	private void dialogMsg() {
		final LinearLayout msgLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.apply_show_phone_dialog_msg, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(msgLayout);
		TextView ok = (TextView) msgLayout.findViewById(R.id.dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});
		TextView cancel = (TextView) msgLayout.findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel opens the code-scan activity with "showCardScan" set to true, then
				// finishes this screen so Back does not return here.
				Intent mintent = new Intent(FaceCaptureActivity.this,
						com.google.zxing.client.android.CaptureActivity.class);
				mintent.putExtra("showCardScan", true);
				FaceCaptureActivity.this.startActivity(mintent);
				FaceCaptureActivity.this.finish();
			}
		});
	}

	/**
	 * Reads the intent extras and wires the back and camera-switch buttons. It then passes the
	 * camera id and this callback to the surface view before `onResume` calls
	 * `mSurfaceView.onResume()`.
	 */
	private void initData() {
		Intent intent = getIntent();
		mCameraId = intent.getIntExtra(ARG_CAMERA_ID, 0);
		mName = intent.getStringExtra(ARG_NAME);
		spotid  = intent.getLongExtra("spotid",0);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		qiehuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any id other than 1 switches to 1, so the toggle only alternates between cameras
				// 0 and 1.
				if (mCameraId == 1) {
					mCameraId = 0;
					mSurfaceView.setCameraId(mCameraId);
					mSurfaceView.SwitchCameraMode();
				} else {
					mCameraId = 1;
					mSurfaceView.setCameraId(mCameraId);
					mSurfaceView.SwitchCameraMode();
				}
			}
		});

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mSurfaceView.setCameraId(mCameraId);
		mSurfaceView.setFaceCallback(this);
		setLayoutParams();
	}

	/**
	 * Sizes the thumbnails square and the guide frame to three fifths of a 4:3 area based on the
	 * screen width.
	 */
	private void setLayoutParams() {
		int[] screenSize = MeasureUtil.getScreenSize(this);
		int width = screenSize[0];
		// Integer division truncates first: a width of 1080 gives 1080/3 = 360, times 4 = 1440; a
		// width of 1000 gives 333*4 = 1332.
		int height = width / 3 * 4;
		// Posted so it runs after layout, when measured widths are known; each thumbnail's height
		// is set to its width.
		mImg1.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImg1
						.getLayoutParams();
				params.height = mImg1.getMeasuredWidth();
				Log.i(TAG, "img1 width:" + mImg1.getWidth());
				mImg1.setLayoutParams(params);

				(params = (RelativeLayout.LayoutParams) mImg2.getLayoutParams()).height = mImg2
						.getMeasuredWidth();
				mImg2.setLayoutParams(params);

				(params = (RelativeLayout.LayoutParams) mImg3.getLayoutParams()).height = mImg3
						.getMeasuredWidth();
				mImg3.setLayoutParams(params);
			}
		});

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBgFrame
				.getLayoutParams();
		// With 1080 x 1440 this gives 1440/5*3 = 864 high and 1080/5*3 = 648 wide.
		params.height = height / 5 * 3;
		params.width = width / 5 * 3;
		mBgFrame.setLayoutParams(params);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initWindow() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSurfaceView.onResume();
		// On every resume the button starts collapsed and pops in 500 ms later.
		mTakeBtn.setScaleX(0);
		mTakeBtn.setScaleY(0);
		mTakeBtn.postDelayed(new Runnable() {
			@Override
			public void run() {
				startTakeAnim();
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the surface view's lifecycle in step with the activity's, paired with `onResume`.
		mSurfaceView.onPause();
	}

	@OnClick(R.id.takeBtn)
	void takeBtnClick(View view) {
		super.onClick(view);
		mSurfaceView.startCapture();
	}

	/**
	 * Grows the button from scale 0 to 1 on both axes over 300 ms, overshooting slightly before
	 * settling.
	 */
	private void startTakeAnim() {
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(mTakeBtn, "scaleY",
				0, 1);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(mTakeBtn, "scaleX",
				0, 1);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new OvershootInterpolator());
		animatorSet.playTogether(animator1, animator2);
		animatorSet.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
		ButterKnife.unbind(this);
		// Cancels outstanding requests made through `CheckAPI`.
		CheckAPI.cancelAllCall();
	}

	@Override
	public void onPreviewFrame(byte[] data) {
	}

	@Override
	public void onResullt(Bitmap[] bitmaps) {
		getReplayTime = false;
		mImg1.setImageBitmap(bitmaps[0]);
		mImg2.setImageBitmap(bitmaps[1]);
		mImg3.setImageBitmap(bitmaps[2]);
		checkImageData(bitmaps);
	}

	@Override
	public void onInventory(String str) {

	}

	@Override
	public boolean getReplayTime() {
		return getReplayTime;
	}

	/**
	 * True when idle. Each return path of `checkImageData`, `handlerCheck` and the match callbacks
	 * sets it back to true.
	 */
	boolean getReplayTime = true;

	/**
	 * Only the second bitmap is Base64-encoded and sent for detection. A null array skips the
	 * request, shows a toast and re-arms capture.
	 */
	private void checkImageData(final Bitmap[] bitmaps) {
		if (bitmaps == null) {
			ToastUtils.show(this, "检测失败");
			getReplayTime = true;
			return;
		}
		String bitmap = CustomUtil.bitmapToBase64(bitmaps[1]);
		CheckAPI.checkingImageData(bitmap, null, null).enqueue(
				new Callback<FaceAttrs>() {

					@Override
					public void onResponse(Call<FaceAttrs> call,
							Response<FaceAttrs> response) {
						FaceAttrs body = response.body();
						Log.i(TAG, "response:" + new Gson().toJson(response.body()));
						// `handlerCheck` updates views, which relies on Retrofit delivering
						// callbacks on the Android main thread.
						handlerCheck(body);

					}

					@Override
					public void onFailure(Call<FaceAttrs> call, Throwable t) {
						Log.e(TAG, "onFailure:"
								+ (t == null ? null : t.getMessage()));
						ToastUtils.show(FaceCaptureActivity.this, "网络错误");
						// A network failure re-arms capture without showing the failure panel.
						getReplayTime = true;

					}
				});

	}

	/**
	 * Finishes the activity after one second, posted on a `Handler` bound to the calling thread's
	 * looper.
	 */
	private void exit() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "-------------->>>");
				FaceCaptureActivity.this.finish();
			}
		}, 1000);
	}

	/**
	 * Success needs `res_code` "0000" and a non-null face list. Any other code, or a null list,
	 * shows the failure panel. So does an empty list or a blank first `face_id`, which also shows
	 * a toast.
	 */
	private void handlerCheck(FaceAttrs body) {
		if (body == null) {
			ToastUtils.show(this, "认证失败");
			getReplayTime = true;
			return;
		}
		List<Face> faceList = body.getFace();
		if (StringUtils.isEquals("0000", body.getRes_code())
				&& faceList != null) {
			if (faceList.isEmpty() || StringUtils.isBlank(faceList.get(0).getFace_id())) {

				ToastUtils.show(this, "认证失败");
				verifyError();
				getReplayTime = true;
			} else {
				// Matches only the first detected face against the group held in `MyApp.cowdId`.
				CheckAPI.matchIdentify(MyApp.getInstance().cowdId,
						faceList.get(0).getFace_id()).enqueue(
						new Callback<MatchIdentify>() {
							@Override
							public void onResponse(Call<MatchIdentify> call,
									Response<MatchIdentify> response) {
								MatchIdentify body = response.body();
								Log.e(TAG,
										"----------------->"
												+ new Gson().toJson(response
														.body()));
								// Missing match data at any level just re-arms capture without a
								// message.
								if (body == null) {

									getReplayTime = true;
									return;

								}
								List<FaceIdentify> faces = body.getFace();
								if (faces == null || faces.size() == 0) {

									getReplayTime = true;
									return;
								}

								List<ResultIdentify> results = faces.get(0)
										.getResult();
								if (results == null || results.size() == 0) {

									getReplayTime = true;
									return;

								}
								// Keeps results scoring at least 75, in server order. For example,
								// 80, 74.9, 90 keeps 80 and 90, and the task uses 80 because it
								// reads only the first entry.
								List<ResultIdentify> realData = new ArrayList<ResultIdentify>();
								for (int i = 0; i < results.size(); i++) {
									ResultIdentify ri = results.get(i);
									if (ri.getSimilarity() >= 75.00) {
										realData.add(ri);
									}
								}

								// Runs even when `realData` is empty; the task then returns null
								// and nothing is shown.
								new GetEventUserTask(
										MyApp.getInstance().CurrentEventId,
										realData).execute();

								// 获取数据
								getReplayTime = true;
							}

							@Override
							public void onFailure(Call<MatchIdentify> call,
									Throwable t) {
								getReplayTime = true;
							}
						});
			}

		} else {
			verifyError();
			getReplayTime = true;
		}
	}

	/**
	 * Shows the failure panel with the fail image and empty text, then animates it into place.
	 */
	private void verifyError() {
		mVerifyLayout.setVisibility(View.VISIBLE);
		mVerifyImg.setImageResource(R.drawable.verify_fail);
		mVerifyText.setText("");
		startVerifyAnim();
	}

	/**
	 * Over 300 ms the take button drops 300 px and fades out, while the panel slides down from
	 * -300 px and fades in, all together with overshoot.
	 */
	private void startVerifyAnim() {
		isRefresh = false;
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(mTakeBtn,
				"translationY", 0, 300);
		ObjectAnimator animator4 = ObjectAnimator.ofFloat(mTakeBtn, "alpha", 1,
				0);

		ObjectAnimator animator2 = ObjectAnimator.ofFloat(mVerifyLayout,
				"translationY", -300, 0);
		ObjectAnimator animator3 = ObjectAnimator.ofFloat(mVerifyLayout,
				"alpha", 0, 1);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new OvershootInterpolator());
		animatorSet.playTogether(animator2, animator3, animator1, animator4);
		animatorSet.start();

	}

	/**
	 * Layout used by `onCreate`; the view binder expects every bound id to exist in it.
	 */
	public int getLayoutId() {
		return R.layout.activity_verify;
	}

	/**
	 * Background user search wrapped in a cancelable progress HUD; cancelling the HUD also cancels
	 * the task.
	 */
	protected class ReadAllUserList extends
			AsyncTask<String, Void, UserListResult> implements
			DialogInterface.OnCancelListener {
		List<JSONObject> userList;
		int showViewType = 0;
		boolean includeAll;

		public ReadAllUserList(int vt, boolean loadAll) {
			showViewType = vt;
			includeAll = loadAll;
		}

		@Override
		protected void onPreExecute() {
			if (!FaceCaptureActivity.this.isFinishing()) {
				// A HUD is shown only if this task has none visible and the activity is not
				// finishing.
				if (mProgressHUD == null || !mProgressHUD.isShowing()) {
					mProgressHUD = ProgressHUD.show(FaceCaptureActivity.this,
							getResources().getString(R.string.loading), true,
							false, this);
				}
			}
			super.onPreExecute();
		}

		ProgressHUD mProgressHUD;

		@Override
		public void onCancel(DialogInterface arg0) {
			cancel(true);
			if (!FaceCaptureActivity.this.isFinishing()) {
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
				}
			}
		}

		@Override
		protected UserListResult doInBackground(String... params) {
			try {
				// `params[0]` is the start index as a decimal string and `params[1]` the keyword;
				// a non-numeric index lands in the catch and yields null.
				int startIndex = Integer.parseInt(params[0]);
				String keyword = params[1];
				Spot spot = MyApp.getInstance().Api.GetOneSpot(spotid);
				String sort = "";
				boolean isDesc = false;
				// Requests page 1 with 30 entries and an empty sort key, ascending.
				UserListResult result = MyApp
						.getInstance()
						.Api
						.SearchUserList(MyApp.getInstance().CurrentEventId,
								startIndex, keyword, 1, 30, includeAll, spot,
								sort, isDesc);
				return result;
			} catch (Exception ex) {
				Log.v(BaseConfig.LogKey, "读取用户列表失败：" + ex.toString());
				ex.printStackTrace();
			}
			return null;
		}

		/**
		 * Only dismisses the HUD; the returned list is not displayed.
		 */
		protected void onPostExecute(UserListResult result) {
			if (!FaceCaptureActivity.this.isFinishing()) {
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
				}
			}
		}
	}

	/**
	 * Resolves the first qualifying match to an event user off the main thread, may sign them in,
	 * and shows their details.
	 */
	private class GetEventUserTask extends AsyncTask<Void, Void, EventUser> {
		long eventId;
		List<ResultIdentify> joinIdList;

		public GetEventUserTask(long eventId,
				List<ResultIdentify> joinIdList) {
			this.eventId = eventId;
			this.joinIdList = joinIdList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected EventUser doInBackground(Void... params) {
			// An empty match list ends the task with null, so `onPostExecute` shows nothing.
			if (joinIdList == null || joinIdList.size() == 0) {
				return null;
			}
			// The match's `people_name` is used as the join id, and the local database is checked
			// first.
			EventUser eventUser = MyApp
					.getInstance()
					.Api
					.db
					.getEventUserByJoinId(eventId,
							joinIdList.get(0).getPeople_name());

			if (eventUser == null) {
				// The remote fallback requires `people_name` to parse as a long.
				eventUser = MyApp.getInstance().Api.getOneUserInfo(eventId,
						Long.parseLong(joinIdList.get(0).getPeople_name()));
			}

			if(eventUser!=null) {				
				// Only sign mode 1 signs in automatically, and only when `is5sSigin` approves this
				// user for `spotid`.
				if (MyApp.getInstance().SIGN_MODE == 1) {
					Boolean is5sSigin = MyApp.getInstance().Api.db.is5sSigin(
							eventUser, spotid);
					if(is5sSigin){
						MyApp.getInstance().Api
						.SignInByCodeHandler(eventId, spotid,
								MyApp.getInstance().CurrentSpotCounting,
								eventUser.SignInCode);
					}
				}
			}

			return eventUser;
		}

		@Override
		protected void onPostExecute(EventUser eventUser) {
			// 显示联系人信息 PosStatusEx
			if (eventUser == null || tvShow == null)
				return;
			// Non-empty fields are joined one per line; for example, a user with only name and
			// company gives two lines.
			StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(eventUser.RealName)) {
				sb.append("姓名:" + eventUser.RealName);
			}
			if (!TextUtils.isEmpty(eventUser.Mobile)) {
				sb.append("\n手机:" + eventUser.Mobile);
			}
			if (!TextUtils.isEmpty(eventUser.PosStatusEx)) {
				sb.append("\n职位:" + eventUser.PosStatusEx);
			}
			if (!TextUtils.isEmpty(eventUser.Company)) {
				sb.append("\n公司:" + eventUser.Company);
			}
			tvShow.setText(sb.toString());
			tvShow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示人员信息
	 */
	protected class CeShi extends AsyncTask<String, Void, EventUser> implements
			DialogInterface.OnCancelListener {
		/**
		 * Same HUD handling as `ReadAllUserList`, but it finds a user from an image string through
		 * `searchImageUser`.
		 */
		ProgressHUD mProgressHUD;
		String dataImage;
		boolean flag;

		public CeShi(String data, boolean isRealyUpdate) {
			this.dataImage = data;
			this.flag = isRealyUpdate;
		}

		@Override
		protected void onPreExecute() {
			if (!FaceCaptureActivity.this.isFinishing()) {
				if (mProgressHUD == null || !mProgressHUD.isShowing()) {
					mProgressHUD = ProgressHUD.show(FaceCaptureActivity.this,
							getResources().getString(R.string.loading), true,
							false, this);
				}
			}
			super.onPreExecute();
		}

		@Override
		public void onCancel(DialogInterface arg0) {
			cancel(true);
			if (!FaceCaptureActivity.this.isFinishing()) {
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
				}
			}
		}

		@Override
		protected EventUser doInBackground(String... params) {
			try {
				String faceId = MyApp.getInstance().Api.searchImageUser(dataImage);
				// A null face id means no match, and nothing is shown.
				if (faceId == null) {
					return null;
				}
				EventUser user = MyApp.getInstance().Api.db.getEventUserByJoinId(
						MyApp.getInstance().CurrentEventId, faceId);

				return user;
			} catch (Exception ex) {
				Log.v(BaseConfig.LogKey, "读取用户列表失败：" + ex.toString());
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(EventUser user) {
			// Dismissed before the null check, so the HUD closes even when no user is found.
			mProgressHUD.dismiss();

			if (user == null) {
				return;
			}

			StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(user.RealName)) {
				sb.append("姓名:" + user.RealName);
			}
			if (!TextUtils.isEmpty(user.Mobile)) {
				sb.append("\n手机:" + user.Mobile);
			}
			if (!TextUtils.isEmpty(user.PosStatusEx)) {
				// `PosStatusEx` appears here under a different label than in `GetEventUserTask`.
				sb.append("\n匹配度:" + user.PosStatusEx);
			}
			if (!TextUtils.isEmpty(user.Company)) {
				sb.append("\n公司:" + user.Company);
			}
			tvShow.setText(sb.toString());
			tvShow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示人员信息
	 */
	protected class CeShi1 extends AsyncTask<String, Void, EventUser> implements
			DialogInterface.OnCancelListener {
		/**
		 * Same as `CeShi`, except the search call also passes `CurrentEventId`.
		 */
		ProgressHUD mProgressHUD;
		String dataImage;
		boolean flag;

		public CeShi1(String data, boolean isRealyUpdate) {
			this.dataImage = data;
			this.flag = isRealyUpdate;
		}

		@Override
		protected void onPreExecute() {
			if (!FaceCaptureActivity.this.isFinishing()) {
				if (mProgressHUD == null || !mProgressHUD.isShowing()) {
					mProgressHUD = ProgressHUD.show(FaceCaptureActivity.this,
							getResources().getString(R.string.loading), true,
							false, this);
				}
			}
			super.onPreExecute();
		}

		@Override
		public void onCancel(DialogInterface arg0) {
			cancel(true);
			if (!FaceCaptureActivity.this.isFinishing()) {
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
				}
			}
		}

		@Override
		protected EventUser doInBackground(String... params) {
			try {
				// The face id returned here must be a join id in the current event for the local
				// lookup to succeed.
				String faceId = MyApp.getInstance().Api.searchImageUser1(dataImage,MyApp.getInstance().CurrentEventId);
				if (faceId == null) {
					return null;
				}
				EventUser user = MyApp.getInstance().Api.db.getEventUserByJoinId(
						MyApp.getInstance().CurrentEventId, faceId);

				return user;
			} catch (Exception ex) {
				Log.v(BaseConfig.LogKey, "读取用户列表失败：" + ex.toString());
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(EventUser user) {
			mProgressHUD.dismiss();

			if (user == null) {
				return;
			}

			StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(user.RealName)) {
				sb.append("姓名:" + user.RealName);
			}
			if (!TextUtils.isEmpty(user.Mobile)) {
				sb.append("\n手机:" + user.Mobile);
			}
			if (!TextUtils.isEmpty(user.PosStatusEx)) {
				sb.append("\n匹配度:" + user.PosStatusEx);
			}
			if (!TextUtils.isEmpty(user.Company)) {
				sb.append("\n公司:" + user.Company);
			}
			tvShow.setText(sb.toString());
			tvShow.setVisibility(View.VISIBLE);
		}
	}
}
