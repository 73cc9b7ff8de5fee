/*
 * Shows the app version and offers a share action, with the back label closing the screen. The
 * share path builds a OnekeyShare dialog and tries to attach the launcher icon. To get an image
 * file, saveDrawableById chains idToDrawable, drawableToBitmap and saveBitmap, turning a resource
 * id into a JPEG on external storage. The image is attached only when that chain returns a path.
 */
package com.belredex.qiandao;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutActivity extends BaseActivity {
	TextView tvTel;
	TextView tvVersion;
	TextView imgBack;
	TextView selectEventLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		tvTel = (TextView) findViewById(R.id.tv_about_tel);
		tvVersion = (TextView) findViewById(R.id.tv_about_version);
		// The version label is a string resource plus " V" and getVersion(), so a failed lookup
		// shows just the prefix.
		tvVersion.setText(getString(R.string.about_version) + "： V"
				+ getVersion());
		imgBack = (TextView) findViewById(R.id.img_back);
		// Both labels use this activity as their listener, and onClick tells them apart by view
		// id.
		imgBack.setOnClickListener(this);
		selectEventLabel = (TextView) findViewById(R.id.selectEventLabel);
		selectEventLabel.setOnClickListener(this);
	}

	/**
	 * 获得当前应用的版本号
	 */
	public String getVersion(){
		// Looks up this app's own package with flags 0. Any exception yields "" instead of null,
		// so callers can concatenate the result safely.
		PackageManager pm = getPackageManager();
		PackageInfo info =null;
		try {
			info = pm.getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			String version = "";
			return version;
		}
		String version = info.versionName;
		return version;
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; ids not matched below are left to it alone.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.selectEventLabel:
			showShare();
			break;
		}
	}
	private void showShare() {
		// The SDK is initialized on every share, before the OnekeyShare object is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("31会议助手");
		oks.setTitleUrl("http://www.meeting-app.example/download/mobi");
		oks.setText("创意高效的会议\n活动现场管理APP");
		// Writes the launcher icon to external storage on each share. A null path means the write
		// failed, and the share then goes out without an image.
		String imagePath = saveDrawableById(R.drawable.app_ic_launcher,"icon.jpg",Bitmap.CompressFormat.JPEG);
		if (imagePath != null) {
			oks.setImagePath(imagePath);
		}
		oks.setUrl("http://www.meeting-app.example/download/mobi");
		oks.setSite(getString(R.string.app_name));
		oks.show(this);
	}

	public String saveDrawableById(int resId,String destFileName,Bitmap.CompressFormat format) {
		// The chain is resource id, then Drawable, then Bitmap, then file. A null result comes
		// only from a failed file write.
		String path = saveBitmap(drawableToBitmap(idToDrawable(resId)),destFileName,format);
	    return path;
	}
	
	public Drawable idToDrawable(int resId) {
		Resources res = getResources();    
	    Drawable draw = res.getDrawable(resId);
		return draw;
	}
	
	public Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// Requires a BitmapDrawable; any other drawable type throws ClassCastException here.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap;
	}
	public String saveBitmap(Bitmap bm,String fileName,Bitmap.CompressFormat format) {
		// The file lands in the root of external storage, and a second call with the same name
		// overwrites it.
		File file = new File(Environment.getExternalStorageDirectory(),fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is the maximum for JPEG.
			bm.compress(format, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// The path is returned only if the write succeeded. On an IOException null is returned.
		return file.getAbsolutePath();

	}
	/**
	 * Inventory codes are ignored on this screen.
	 */
	@Override
	public void onInventory(String inventoryCode) {
	}
}
