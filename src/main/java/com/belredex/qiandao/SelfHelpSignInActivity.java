/*
 * Runs a self-service sign-in screen where a guest types a code on an on-screen keypad and submits
 * it, while a QR code for a sign-in URL from the server is shown beside it. On start the activity
 * reads the spot from its intent, fills the views and starts SelfHelpWXTask, which fetches the URL
 * and draws it into ok_btn. Keypad buttons feed keyBoardClick; the submit key runs
 * SignInninCodeTask, whose result goes to AutoPraseResult to show a toast or open the result
 * screen. Leaving, by the back key or the back view, goes through a password popup that only
 * finishes the activity when the text matches app.wlanPass.
 */
package com.belredex.qiandao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.EventUser;
import com.belredex.entry.Spot;
import com.belredex.entry.UserListResult;
import com.belredex.entry.WxSignURLBean;

public class SelfHelpSignInActivity extends BaseActivity {
	/**
	 * One Toast field is reused by every branch of AutoPraseResult, each time holding the newest
	 * message.
	 */
	private Toast toast;
	private MyApp app;
	private Spot spot;
	private EditText edtCode;
	private InputMethodManager imm;
	private TextView eventNameTv;
	private LinearLayout keyboard_mian;
	private PopupWindow popupWindow;
	private TextView mBack;
	private ImageView ok_btn;
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.self_sigin_in_mian);
		app   =MyApp.getInstance();
		spot  = (Spot)getIntent().getSerializableExtra("spot");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initElement();
		initListener();
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key-down of a held back key, so holding it
		// opens one popup, not many; returning true stops the default back handling from closing
		// the screen without the password.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backPopupWindow();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void initListener() {
		mBack.setOnClickListener(this);
		// Returning false from onCreateActionMode stops the text-selection action mode from
		// starting, so the field offers no copy or paste menu.
		edtCode.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
		// Tapping the field goes to onClick, which hides the soft keyboard so input comes only
		// from the keypad.
		edtCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.edt_code:
			imm.hideSoftInputFromWindow(edtCode.getWindowToken(), 0);
			break;
		case R.id.img_back:
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtCode.getWindowToken(), 0);
			// The keypad is hidden while the popup is open; the popup's cancel button and a
			// correct password make it visible again.
			keyboard_mian.setVisibility(View.GONE);
			backPopupWindow();
			break;
		}
	}
	//退出确认框
	private void backPopupWindow(){
		// A new popup is inflated on each call, so its password field always starts empty.
		@SuppressWarnings("static-access")
		LayoutInflater inflater=(LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
		final View popupView=inflater.inflate(R.layout.back_pop_window, null);
		popupWindow=new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		TextView okView = (TextView) popupView.findViewById(R.id.dialog_ok);
		final EditText pasEdt = (EditText) popupView.findViewById(R.id.pas_edt);
		okView.setText(R.string.queren);
		okView.setTextColor(getResources().getColor(R.color.delete_color));
		okView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The typed text is trimmed before it is compared with app.wlanPass. If wlanPass
				// is null, no input is accepted.
				if (app.wlanPass != null
						&& app.wlanPass.equals(pasEdt.getText().toString()
								.trim())) {
					popupWindow.dismiss();
					imm.hideSoftInputFromWindow(pasEdt.getWindowToken(), 0);
					keyboard_mian.setVisibility(View.VISIBLE);
					finish();
				} else {
					// On a wrong password the popup is dismissed and shown again fresh, so the
					// user stays on this screen until they enter the right password or cancel.
					popupWindow.dismiss();
					backPopupWindow();
				}
			}
		});
		TextView calcelView = (TextView) popupView.findViewById(R.id.dialog_cancel);
		calcelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				keyboard_mian.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(pasEdt.getWindowToken(), 0);
				popupWindow.dismiss();
			}});
		popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		popupWindow.showAtLocation(edtCode, Gravity.CENTER, 0, 0);
	}
	private void initElement() {
		keyboard_mian = (LinearLayout) findViewById(R.id.keyboard_mian);
		edtCode=(EditText) findViewById(R.id.edt_code);
		eventNameTv = (TextView) findViewById(R.id.event_name_tv);
		eventNameTv.setText(app.CurrentEventTitle);
		ok_btn= (ImageView) findViewById(R.id.ok_btn);
		mBack= (TextView) findViewById(R.id.img_back);
		// Called from onCreate, so the QR code request starts as the screen opens.
		new SelfHelpWXTask().execute();
	}
	private Bitmap generateQRCode(String content) {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// Encodes the URL into a 150 by 150 module matrix; on a WriterException the method
			// returns null and the caller keeps the button without an image.
			BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 150,150);
			return bitMatrix2Bitmap(bitMatrix);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
	private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] rawData = new int[w * h];
		// i is the column and j the row, so the pixel goes to i + j * w, row by row; for a 150 by
		// 150 matrix the array holds 22500 colors, and the cell at column 3, row 2 lands at 3 + 2
		// * 150 = 303.
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int color = Color.WHITE;
				if (matrix.get(i, j)) {
					color = Color.BLACK;
				}
				rawData[i + (j * w)] = color;
			}
		}
	
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		// The stride passed is w because rawData holds exactly one row of w pixels after another.
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
		return bitmap;
	}
	/**
	 * The checks run in order: null result, ShouldScan false, success false, empty data, one user
	 * with logId above 0, more than one user, and last one user with logId of 0 or less. It
	 * returns null, "NO" or "OK"; the only caller shown ignores this value.
	 */
	private String AutoPraseResult(UserListResult result) {
		EventUser Data = null;
		//验证加载是否成功
		if(result==null)
		{
			toast = Toast.makeText(this, getString(R.string.tips_getdataerror), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			app.PlayError();
			return null;
		}
		if(!result.ShouldScan){
			toast = Toast.makeText(this, getString(R.string.notcanscan), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			app.PlayError();
			return "NO";
		}
		//判断签到是否成功
        if (!result.success) {
			toast = Toast.makeText(this, result.message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			app.PlayError();
			return null;
		}
        if(result.data  == null || result.data.size() < 1)
        {
        	return null;
        }else if(result.data.size() == 1 && result.logId > 0)
        {
        	Data = result!=null? result.data.get(0):null;
			try {
				// The input is cleared before the result screen opens, so the next guest starts
				// with an empty field.
				this.edtCode.setText("");
				Intent i = new Intent(this, WlanSignResultActivity.class);
				i.putExtra("Data", Data);
				i.putExtra("spot",  spot);
				i.putExtra("IsRepeat",result.IsRepeat);
				startActivity(i);
			} catch (Exception e) {
				 Log.v(BaseConfig.LogKey, "跳转失败:"+e.toString());
			}
			app.PlayBeep();
			return "OK";
        }else if(result.data != null && result.data.size() > 1)
        {
        	//scan code return many users
			toast = Toast.makeText(this, getString(R.string.autosignin_manypeople), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			app.PlayError();
			return "NO";
        }else
        {
        	// Reached only when data holds exactly one user but logId is 0 or less.
        	toast = Toast.makeText(this, getString(R.string.Input_Admin_Password1), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			app.PlayError();
			return "NO";
        }
	}
	/**
	 * 根据输入的编码签到
	 */
	private class SignInninCodeTask extends
			AsyncTask<Void, Void, UserListResult> implements
			OnCancelListener {
		ProgressHUD mProgressHUD;
		String edtStr;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The code is read here, on the UI thread, because doInBackground runs off that thread
			// and must not touch the view.
			edtStr=edtCode.getText().toString().trim();
			mProgressHUD = ProgressHUD.show(SelfHelpSignInActivity.this,
					getResources().getString(R.string.loading), true, true,
					this);
		}
		@Override
		protected UserListResult doInBackground(Void... params) {
			// In WLAN mode the request goes to app.wlanApi, otherwise to app.Api, with the same
			// event, spot, counting and code arguments.
			if (app.isWlanMode) {
				return app.wlanApi.SignInByCodeHandler(
						app.CurrentEventId,
						app.CurrentSpotId,
						app.CurrentSpotCounting, edtStr);
			}
			return app.Api.SignInByCodeHandler(
					app.CurrentEventId,
					app.CurrentSpotId,
					app.CurrentSpotCounting, edtStr);
		}

		@Override
		protected void onPostExecute(UserListResult result) {
			mProgressHUD.dismiss();
			AutoPraseResult(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the progress dialog only dismisses it; the task keeps running and
			// onPostExecute still parses its result.
			mProgressHUD.dismiss();
		}
	}

	/**
	 * 键盘输出
	 * 
	 * @param v
	 */
	public void keyViewClick(View v) {
		keyBoardClick(v);
	}

	public void keyBoardClick(View v) {
		// Each keypad button carries its action as a String tag: "11" clears, "12" deletes, "."
		// and "10" do nothing, "13" submits, and any other tag is inserted as text.
		String str_btn_num = (String) v.getTag();
		//clean all
		if ("11".equals(str_btn_num)) {
			edtCode.setText("");
		}
		//delete
		else if ("12".equals(str_btn_num)) { 
			String old_str = edtCode.getText().toString();
			if (!TextUtils.isEmpty(str_btn_num)) {
				int selectionEnd = edtCode.getSelectionStart();
				int old_str_Len = edtCode.length();
				// With the cursor at the start there is nothing before it to delete. Otherwise the
				// character just before the cursor is removed: "123" with the cursor at 2 gives
				// "1" + "3" = "13", and the cursor moves to 1.
				if (selectionEnd <= 0) {
					return;
				}

				String pre_str = old_str.substring(0, selectionEnd - 1);
				String sur_str = old_str.substring(selectionEnd, old_str_Len);
				edtCode.setText((pre_str + sur_str));
				edtCode.setSelection(selectionEnd - 1);
			}
		}
		//point and character don't support
		else if (".".equals(str_btn_num) || "10".equals(str_btn_num)) { 

		}
		//sign in
		else if ("13".equals(str_btn_num)) {
			// A new task is created on each press, because an AsyncTask instance can be executed
			// only once.
			SignInninCodeTask task = new SignInninCodeTask();
			task.execute();
		}
		//number
		else {
			String old_str = edtCode.getText().toString();
			if (!TextUtils.isEmpty(str_btn_num)) {
				int selectionEnd = edtCode.getSelectionStart();
				int old_str_Len = edtCode.length();
				// The tag is inserted at the cursor, not at the end: "13" with the cursor at 1 and
				// key "5" gives "1" + "5" + "3" = "153", and the cursor moves to 2.
				String pre_str = old_str.substring(0, selectionEnd);
				String sur_str = old_str.substring(selectionEnd, old_str_Len);
				edtCode.setText("");
				edtCode.append(pre_str);
				edtCode.append(str_btn_num);
				edtCode.append(sur_str);
				edtCode.setSelection(selectionEnd + 1);
			}

		}
	}
	
	/**
	 * wx sign
	 */
	private class SelfHelpWXTask extends
	AsyncTask<Void, Void, WxSignURLBean> {
		@Override
		protected WxSignURLBean doInBackground(Void... params) {
			return app.Api.getWXSignInURL();
		}
		@Override
		protected void onPostExecute(WxSignURLBean bean) {
			// The button stays hidden unless the response holds a non-empty URL; a null bean, null
			// data or empty url leaves it hidden.
			ok_btn.setVisibility(View.GONE);
			if(bean==null){
				return;
			}
			if(bean.data==null){
				return ;
			}
			if(TextUtils.isEmpty(bean.data.url)){
				return;
			}
			final String url = bean.data.url;
			ok_btn.setVisibility(View.VISIBLE);
			Bitmap mBitmap = generateQRCode(url);
			if (mBitmap != null) {
				ok_btn.setImageBitmap(mBitmap);
			}
			// Tapping the QR code opens WXScanDisplayActivity with the same URL under the
			// "scanUrl" extra.
			ok_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(SelfHelpSignInActivity.this, WXScanDisplayActivity.class);
					i.putExtra("scanUrl", url);
					startActivity(i);
					
				}
			});
		}
	}
}
