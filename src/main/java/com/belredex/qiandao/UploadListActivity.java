/*
 * Shows an upload list page in a WebView, loading the URL passed in the "mUploadEventListUrl"
 * extra. The page script can call back into this activity through the app31 bridge. complete()
 * reports RESULT_OK and closes the screen, and copy() puts text on the clipboard and confirms it
 * in a dialog. Links are followed only when they stay on the first page's host. A loading dialog
 * covers each page load. The back arrow steps back through page history before it closes the
 * screen.
 */
package com.belredex.qiandao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UploadListActivity extends BaseActivity{
	private TextView text_title,txt_cancel;
	private ImageView img_back;
	private WebView list;
	/**
	 * At most one loading dialog is kept: onPageStarted dismisses the previous one before it shows
	 * a new one.
	 */
	ProgressHUD mProgressHUD;
	private String mUploadEventListUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUploadEventListUrl=getIntent().getStringExtra("mUploadEventListUrl");
		setContentView(R.layout.upload_list_layout);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
	
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(this);
		txt_cancel.setVisibility(View.VISIBLE);
		
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getString(R.string.upload_user_popitem));
		
		list=(WebView) findViewById(R.id.list);
		list.getSettings().setJavaScriptEnabled(true);
		// Registers this activity under the name app31, so page script can call its
		// @JavascriptInterface methods complete and copy.
		list.addJavascriptInterface(this,"app31");
		list.loadUrl(mUploadEventListUrl);
		list.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages of the upload list's own host are loaded, as they reach the app31 bridge.
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUploadEventListUrl).getHost())) {
					view.loadUrl(url);
				}
				// Returning true means the WebView never navigates on its own. A same-host URL is
				// loaded explicitly above, and a link to any other host is dropped.
				return true;
			}
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        super.onPageStarted(view, url, favicon);
		        if (mProgressHUD != null) {
		            mProgressHUD.dismiss();
		        }
		        mProgressHUD = ProgressHUD.show(UploadListActivity.this, UploadListActivity.this.getResources().getString(R.string.loading), true,true, null);
		    }
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressHUD.dismiss();
			}
		});
		
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view== img_back){
			// With page history, the cancel link and title are restored and the view goes back one
			// page; only with no history does the arrow close the screen.
			if(list.canGoBack()){
				txt_cancel.setVisibility(View.VISIBLE);
				text_title.setText("上传名单");
				list.goBack();
			}else{
				finish();
			}
		}
		if(view==txt_cancel){
			finish();
		}
	}
	
	@JavascriptInterface
	public void complete(){
		setResult(RESULT_OK);
		finish();
	}
	@JavascriptInterface
	public void copy(final String url) {
		// The bridge calls in on its own thread; the dialog is shown on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogDetele("已复制成功...");
				copyToClipboard(url);
			}
		});
	}
	
	/**
	 * Inflates copy_dialog, puts txt in its message view and wires its cancel view to dismiss; the
	 * dialog can also be cancelled.
	 */
	private void dialogDetele(final String txt) {
	     LinearLayout customDialgView=(LinearLayout) LayoutInflater.from(UploadListActivity.this)
		      .inflate(R.layout.copy_dialog, null);
			final Dialog dialog=new AlertDialog.Builder(this).create();
			dialog.setCancelable(true);
			dialog.show();
			dialog.getWindow().setContentView(customDialgView);
			TextView tv=(TextView) customDialgView.findViewById(R.id.dialog_msg);
			tv.setText(txt);
			TextView confirm=(TextView) customDialgView.findViewById(R.id.dialog_cancel);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});	
		}
	
	/**
	 * Stores the trimmed text, so "  abc " is copied as "abc".
	 */
	public void copyToClipboard(String s){
		ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(s.trim());
	}
	
}
