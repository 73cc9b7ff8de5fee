/*
 * Shows a fixed agreement page in a WebView with JavaScript enabled, under a fixed header title.
 * The back image steps back through the page's history before it closes the screen, while the
 * cancel text closes the screen at once.
 */
package com.belredex.qiandao;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class CollectingAgreementActivity extends BaseActivity {

	private ImageView mImgBack;
	private TextView mTxtCancel, mTextTitle;
	private WebView mWebview;

	public static final String mURL = "http://www.event-app.example/Agreement/MoneyContent";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);

		mImgBack = (ImageView) findViewById(R.id.img_back);
		mImgBack.setOnClickListener(this);
		mTxtCancel = (TextView) findViewById(R.id.txt_cancel);
		mTxtCancel.setOnClickListener(this);
		mTxtCancel.setVisibility(View.VISIBLE);
		// 标题
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextTitle.setText("代收协议");
		mWebview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebview.loadUrl(mURL);
		// Returning true after loading the URL in the same view keeps link navigation inside this
		// WebView, so its history is there for the back handler below.
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mImgBack) {
			// Back walks the WebView history first and finishes only once there is nothing left to
			// go back to.
			if (mWebview.canGoBack()) {
				mTxtCancel.setVisibility(View.VISIBLE);
				mTextTitle.setText("代收协议");
				mWebview.goBack();
			} else {
				finish();
			}
		}
		if (v == mTxtCancel) {
			// 取消
			finish();
		}
	}

}
