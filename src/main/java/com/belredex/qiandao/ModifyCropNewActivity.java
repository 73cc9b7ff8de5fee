/*
 * Lets the user rotate and crop a photo whose file path comes in the HeadImagePathKey extra, then
 * uploads it and stores the result as the EventUserJoinImage field for the eventUserId extra.
 * onCreate decodes the image through cropBitmap and createBitmap. A large image goes to a
 * CropImage over the crop view, and a small one is shown plainly. mBitmap and mCropImage are the
 * shared state that rotation rewrites and submit reads. Submit saves the cropped or plain bitmap
 * to a file and chains UploadEventJoinImageTask into UpdateJoinFieldTask, which returns the stored
 * value as the urlPath result extra and finishes.
 */
package com.belredex.qiandao;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.crop.CropImage;
import com.android.crop.CropImageView;
import com.belredex.utils.BitmapUtils;
import com.belredex.utils.URLUtil;
import com.belredex.utils.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCropNewActivity extends BaseActivity {
	private ImageView mImageView;
	private CropImageView mCropImageView;
	private TextView mMessage;
	private Button mBtnSubmit;
	private Button mBtnCancel;
	private Button mBtnRevolve;
	private Bitmap mBitmap;
	private ProgressBar mProgressBar;
	private CropImage mCropImage;
	public static final String IMAGE_NAME = "image_name_default.jpg";
	private String imageName = IMAGE_NAME;//裁切后的头像名
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Accumulated rotation in degrees: each rotate click adds 90, and submit or cancel resets it
	 * to 0; onCreate passes its initial 0 to cropBitmap.
	 */
	private int degree = 0;
	/**
	 * Message codes read by mHandler, which is passed to each CropImage; SHOW_PROGRESS shows the
	 * overlay progress bar and REMOVE_PROGRESS hides it.
	 */
	public static final int SHOW_PROGRESS = 2000;
	public static final int REMOVE_PROGRESS = 2001;
	private InputStream input = null;
	String eventUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_headimg_cropper_activity);
		// Target user for the join-field update that runs after upload; UpdateJoinFieldTask reads
		// this field later.
		eventUserId = getIntent().getStringExtra("eventUserId");
		
		initViews();
		initScreen();

		// Decoding runs before the progress bar and listeners exist; if it fails, cropBitmap calls
		// finish, but the rest of onCreate still runs on this pass.
		cropBitmap(degree);

		addProgressBar();
		registListener();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public void onInventory(String data) {
	}

	/**
	 * 初始化views
	 */
	private void initViews() {
		mBtnSubmit = (Button) findViewById(R.id.bt_headimg_submit);
		mBtnCancel = (Button) findViewById(R.id.bt_headimg_cancel);
		mBtnRevolve = (Button) findViewById(R.id.bt_headimg_revolve);
		mMessage = (TextView) findViewById(R.id.tv_headimg_message);
		mImageView = (ImageView) findViewById(R.id.iv_headimg_result);
		mCropImageView = (CropImageView) findViewById(R.id.iv_headimg_crop);
	}

	/**
	 * 初始化屏幕参数
	 */
	private void initScreen() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		mScreenWidth = displayMetrics.widthPixels;
		mScreenHeight = displayMetrics.heightPixels;
	}

	/**
	 * 裁减图片
	 */
	private void cropBitmap(int currentDegree) {

		// createBitmap sets mBitmap as a side effect and returns true only when both sides exceed
		// 320 px, which selects the crop view over the plain preview.
		boolean isFlag = createBitmap(currentDegree);

		// mBitmap is null when decoding threw (missing extras, null path, or a file that decoded
		// to nothing), so the screen closes with a message instead of showing an empty view.
		if (null == mBitmap) {
			Toast.makeText(this, "没有找到图片,请稍后重试", Toast.LENGTH_LONG).show();

			finish();
		} else {
			if (isFlag) {
				mMessage.setVisibility(View.GONE);

				mImageView.setVisibility(View.GONE);

				mCropImageView.setVisibility(View.VISIBLE);
				mCropImageView.clear();
				mCropImageView.setImageBitmap(mBitmap);
				mCropImageView.setImageBitmapResetBase(mBitmap, true);
				mCropImage = new CropImage(this, mCropImageView, mHandler);
				// Crop width 320 matches the size test in createBitmap, so only images larger than
				// this on both sides reach this branch.
				mCropImage.setCropWidth(320);
				mCropImage.crop(mBitmap);

			} else {
				// Small images skip cropping: mCropImage stays null, so submit uploads the whole
				// mBitmap.
				mMessage.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				mCropImageView.setVisibility(View.GONE);
				mImageView.setImageBitmap(mBitmap);
			}
		}

	}

	/**
	 * 动态获取bitmap
	 * 
	 * @return
	 */
	private boolean createBitmap(int currentDegree) {

		boolean isFlag = false;
		try {
			Bundle bundle = getIntent().getExtras();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size into outWidth and outHeight without allocating
			// pixels; the second decode below uses the chosen inSampleSize.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			String imgPath = bundle.getString("HeadImagePathKey");
			getImageNameFromUri(imgPath);

			Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);

			int h = options.outHeight;
			int w = options.outWidth;

			// Downsampling applies only when the image is larger than the screen in both
			// directions. For example, a 3000x4000 photo on a 1080x1920 screen gives
			// max(3000/1080, 4000/1920) = max(2, 2) = 2, so it decodes at 1500x2000. Because of
			// integer division, a side under twice the screen size contributes 1.
			if (h > 320 && w > 320) {
				// 生成适当大小的图片
				if (w > mScreenWidth && h > mScreenHeight) {
					int be = Math.max(w / mScreenWidth, h / mScreenHeight);
					options.inSampleSize = be;
				} else {
					options.inSampleSize = 1;
				}
				isFlag = true;
			} else {
				options.inSampleSize = 1;
			}

			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imgPath, options);

			// Rotation by currentDegree is applied after decoding; a null bitmap from decodeFile
			// makes this throw, and the catch then sets mBitmap to null.
			this.mBitmap = rotatingHeadImg(currentDegree, bitmap);

		} catch (Exception e) {
			e.printStackTrace();
			this.mBitmap = null;
			return false;
		} finally {
			try {
				if (this.input != null) {
					this.input.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		return isFlag;
	}

	/**
	 * 获取图片角度
	 * 
	 * @return
	 * @throws Exception
	 */
	private int readPictureDegree(String path) throws Exception {
		// Maps the EXIF orientation tag to clockwise degrees; flipped, normal or missing
		// orientations and an empty path all give 0.
		if (!TextUtils.isEmpty(path)) {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			int degrees = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}

			return degrees;
		}

		return 0;
	}

	/**
	 * 旋转头像
	 * 
	 * @return
	 */
	private Bitmap rotatingHeadImg(int currentDegree, Bitmap bitmap) {
		// A 90-degree turn swaps the sides, so 800x600 becomes 600x800; the true flag asks for
		// filtered resampling.
		Matrix matrix = new Matrix();
		matrix.postRotate(currentDegree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 从URI转换为真实文件路径
	 * 
	 * @param uri
	 * @return
	 * @throws Exception
	 */
	private String convertUriToFilePath(Uri uri) throws Exception {
		String strpath = null;

		// Takes the file path from the MediaStore DATA column of the first row the query returns.
		String[] proj = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		cursor.moveToFirst();

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		strpath = cursor.getString(column_index);
		cursor.close();

		return strpath;
	}
	
	/**
	 * 从URI中获取图片名称
	 * 
	 * @param uri
	 */
	private void getImageNameFromUri(String uri) throws Exception {
		// Keeps the last path segment as imageName when URLUtil accepts it, so /sdcard/DCIM/a.jpg
		// gives a.jpg; otherwise the default name stays. A null path throws here, and createBitmap
		// catches it.
		String[] strList = uri.split("/");
		String name = strList[strList.length - 1];

		if (null != name && !"".equals(name) && URLUtil.isValidateImgUrl(name)) {
			this.imageName = name;
		}
	}
	
	/**
	 * 头像上传进度条
	 */
	private void addProgressBar() {
		// The bar is laid over the existing layout, centered, and starts hidden; mHandler toggles
		// it.
		mProgressBar = new ProgressBar(this);

		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		this.addContentView(mProgressBar, param);
		mProgressBar.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released at destroy: rotate and submit still use mBitmap after the screen comes back.
		if (null != this.mBitmap) {
			this.mBitmap = null;
			System.gc();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without calling setResult, so the caller receives RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void registListener() {
		mBtnSubmit.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnRevolve.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.bt_headimg_submit:
			degree = 0;
			submitHeadImage();
			break;
		case R.id.bt_headimg_cancel:
			degree = 0;
			finish();
			break;
		case R.id.bt_headimg_revolve:
			degree += 90;
			// mBitmap 已是上次旋转的结果，每次只需再转 90 度
			this.mBitmap = rotatingHeadImg(90, this.mBitmap);
			// After turning, the crop view is used when either side exceeds 750 px, with a 750
			// crop width. The load-time test is different: it needs both sides above 320.
			if (this.mBitmap.getHeight() > 750 || this.mBitmap.getWidth() > 750) {
				mMessage.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);

				mCropImageView.setVisibility(View.VISIBLE);
				mCropImageView.clear();
				mCropImageView.setImageBitmap(this.mBitmap);
				mCropImageView.setImageBitmapResetBase(this.mBitmap, true);
				mCropImage = new CropImage(this, mCropImageView, mHandler);
				mCropImage.setCropWidth(750);
				mCropImage.crop(this.mBitmap);
			} else {
				// No crop view now, so submit uploads the rotated mBitmap, not a load-time crop.
				mCropImage = null;
				mMessage.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				mCropImageView.setVisibility(View.GONE);
				mImageView.setImageBitmap(this.mBitmap);
			}
			break;
		}
	}
	
	private void submitHeadImage() {
		String uploadImg = null;
		// With a crop view active, cropAndSave(750, 750) supplies the bitmap; otherwise the whole
		// mBitmap is saved. The saved file path goes to the upload task.
		if (null != mCropImage) {
			uploadImg = BitmapUtils.saveBitmap2File(this, mCropImage.cropAndSave(750, 750));
		}else{
			uploadImg = BitmapUtils.saveBitmap2File(this, this.mBitmap);
		}

		new UploadEventJoinImageTask(uploadImg).execute();
	}
	
	/**
	 * Uploads the saved image in the background, or in sign mode 2 skips the upload and passes the
	 * local path on; a usable result starts UpdateJoinFieldTask.
	 */
	public class UploadEventJoinImageTask extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener{
		ProgressHUD mProgressHUD;
		String fileName = null;
		
		UploadEventJoinImageTask(String file) {
			fileName = file;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the progress dialog cancels the task, so onPostExecute does not run and
			// the update step never starts.
			this.cancel(true);
			if (this.mProgressHUD != null)
				this.mProgressHUD.dismiss();
		}

		@Override
		protected void onPreExecute() {
			this.mProgressHUD = ProgressHUD.show(ModifyCropNewActivity.this,
					getString(R.string.upload_photo), true, false, this);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Sign mode 2 never calls the upload service; the local file path is returned as the
			// result and later stored as the field value.
			if (MyApp.getInstance().SIGN_MODE != 2)
				return UploadUtil.uploadFile(new File(fileName));
			else return fileName;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (this.mProgressHUD != null)
				this.mProgressHUD.dismiss();
			
			// An empty or null result ends here with an error toast, and the screen stays open.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(ModifyCropNewActivity.this,
						getString(R.string.upload_error), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			
			if (MyApp.getInstance().SIGN_MODE == 2) {
				new UpdateJoinFieldTask("EventUserJoinImage", result).execute();
				return;
			}
			
			// Expects a JSON object with a true success flag and a data array whose first item has
			// a non-empty Path. An empty data array or a missing Path key throws JSONException,
			// which the catch handles with the same error toast.
			try {
				JSONObject jsonObj = new JSONObject(result);
				boolean succs = jsonObj.optBoolean("success");
				if (!succs) {
					Toast.makeText(ModifyCropNewActivity.this,
							getString(R.string.upload_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				JSONArray array = jsonObj.getJSONArray("data");
				JSONObject valueObj = array.getJSONObject(0);
				String urlPath = valueObj.getString("Path");
				if (TextUtils.isEmpty(urlPath)) {
					Toast.makeText(ModifyCropNewActivity.this,
							getString(R.string.upload_error), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				Toast.makeText(ModifyCropNewActivity.this,
						getString(R.string.upload_success), Toast.LENGTH_SHORT)
						.show();
				
				new UpdateJoinFieldTask("EventUserJoinImage", urlPath).execute();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ModifyCropNewActivity.this,
						getString(R.string.upload_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Writes one join field for eventUserId using the current event, spot and isSpot flag from
	 * MyApp, then returns the value to the caller and closes.
	 */
	public class UpdateJoinFieldTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener{
		ProgressHUD mProgressHUD;
		String field, value;
		
		UpdateJoinFieldTask(String f, String v) {
			field = f;
			value = v;
		}

		@Override
		protected Void doInBackground(Void... params) {
			boolean isSign = MyApp.getInstance().isSpot;
			long spotId = MyApp.getInstance().CurrentSpotId;
			long eventId = MyApp.getInstance().CurrentEventId;
			String u = eventUserId;
			// Nothing is read back from this call; onPostExecute shows the updated message once it
			// returns.
			MyApp.getInstance().Api.updateJoinFieldValue(isSign, u, eventId, field, value, spotId);
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			this.mProgressHUD = ProgressHUD.show(ModifyCropNewActivity.this,
					getString(R.string.edit_user_updateing_msg), true, false, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (this.mProgressHUD != null)
				this.mProgressHUD.dismiss();
			
			Toast.makeText(ModifyCropNewActivity.this,
					getString(R.string.edit_user_update_msg), Toast.LENGTH_SHORT).show();
			// The launching intent is reused as the result, so its original extras come back along
			// with urlPath.
			Intent data = getIntent();
			data.putExtra("urlPath", value);
			setResult(RESULT_OK, data);

			finish();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// As with the upload task, cancelling skips onPostExecute, so no result is set and the
			// screen stays open.
			this.cancel(true);
			if (this.mProgressHUD != null)
				this.mProgressHUD.dismiss();
		}
	}
	
	/**
	 * 进度条显示控制
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any other message code is ignored.
			switch (msg.what) {
			case SHOW_PROGRESS:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case REMOVE_PROGRESS:
				mProgressBar.setVisibility(View.GONE);
				break;
			}
		}

	};
}
