/*
 * Form for creating or editing a bus attached to a spot. An optional busInfo extra pre-fills the
 * name and phone fields. On save, checkBus validates the input and copies it into the bean, then
 * AddBusInfoTask sends the bean through app.Api.AddBusInfo. A null reply counts as success and
 * finishes with RESULT_OK; any other string is shown as an error toast.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.entry.BusInfoBean;

/**
 * 添加大巴
 * 
 */
public class AddBusActivity extends BaseActivity {

	private TextView imgBack;
	private EditText mTvBusName;
	private EditText mTvBusPhone;
	private TextView mSaveBus;
	private MyApp app;
	private BusInfoBean busBean;
	private long spotId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bus_mian);
		initUIElement();
		initData();
		initListener();
	}

	private void initUIElement() {
		imgBack = (TextView) findViewById(R.id.img_back);
		mTvBusName = (EditText) findViewById(R.id.tv_bus_name);
		mTvBusPhone = (EditText) findViewById(R.id.tv_bus_phone);
		mSaveBus = (TextView) findViewById(R.id.save_bus);
	}

	private void initData() {
		app = MyApp.getInstance();
		// Defaults to -1 when the extra is absent. The value is copied into the bean only in
		// checkBus.
		spotId = getIntent().getLongExtra("spotId", -1);
		busBean = (BusInfoBean) getIntent().getSerializableExtra("busInfo");
		// A passed-in bean is edited in place, so any fields not on this form are sent unchanged.
		if (busBean == null) {
			busBean = new BusInfoBean();
		}
		if (!TextUtils.isEmpty(busBean.BusName)) {
			mTvBusName.setText(busBean.BusName);
		}
		if (!TextUtils.isEmpty(busBean.BusPhone)) {
			mTvBusPhone.setText(busBean.BusPhone);
		}
	}

	@Override
	public void onInventory(String inventoryCode) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.save_bus:
			if (checkBus()) {
				new AddBusInfoTask().execute();
			}
			break;
		}
	}

	private void initListener() {
		imgBack.setOnClickListener(this);
		mSaveBus.setOnClickListener(this);
	}

	/** 保存巴士信息时, 检测 */
	private boolean checkBus() {
		// Input is trimmed, so whitespace-only text counts as empty.
		String name = mTvBusName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(AddBusActivity.this, "大巴名称不能为空", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			// Each field is written to the bean as it passes, so a valid name is stored even if
			// the phone check then fails.
			busBean.BusName = name;
		}

		String phone = mTvBusPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(AddBusActivity.this, "大巴联系电话不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			busBean.BusPhone = phone;
		}
		// The spot id is applied only after both checks pass.
		busBean.SpotId = spotId;
		return true;
	}

	/** 添加更新巴士 */
	public class AddBusInfoTask extends AsyncTask<Void, Void, String> implements
			DialogInterface.OnCancelListener {
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			// The HUD shows no message and can be cancelled, which routes to onCancel.
			mProgressHUD = ProgressHUD.show(AddBusActivity.this, "", true,
					false, this);
			super.onPreExecute();
		}

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			cancel(true);
			mProgressHUD.dismiss();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread and returns the API's reply string.
			return app.Api.AddBusInfo(busBean);
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			mProgressHUD.dismiss();
			// Null means saved: the caller receives RESULT_OK and this screen closes.
			if (str == null) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(AddBusActivity.this, str, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
