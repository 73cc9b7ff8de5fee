/*
 * Shows a web page for password reset, registration or password change. When "edit" is set, the
 * "url" extra is loaded, falling back to the change-password address. Otherwise "type" picks reset
 * (true) or register (false). After each page loads, the header shows the page title unless it
 * looks like an address.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 忘记密码?注册
 */
public class ResetPasswordActivity extends Activity implements View.OnClickListener {

	private ImageView img_back;
	private WebView list;
	private TextView txt_cancel;
	private TextView text_title;
	private static final String RESET_PASSWORD_URL = "https://sso.signin.example/ForgotPassword?from=android";
	private static final String REGISTER_PASSWORD_URL = "https://sso.signin.example/Register?from=app";
	private static final String EDIT_PASSWORD_URL = "https://sso.signin.example/ForgotPassword/M";
	boolean edit = false;
	boolean type = false;
    String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_layout);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(this);
		txt_cancel.setVisibility(View.VISIBLE);
		// With no "type" extra this defaults to true, so the reset page is shown.
		type = getIntent().getBooleanExtra("type", true);
		edit = getIntent().getBooleanExtra("edit", false);
		url = getIntent().getStringExtra("url");
		text_title = (TextView) findViewById(R.id.text_title);
		list = (WebView) findViewById(R.id.list);
		// 加载需要显示的网页
		list.getSettings().setJavaScriptEnabled(true);
		if (edit) {
			// A missing or empty "url" extra falls back to the change-password page.
			if (TextUtils.isEmpty(url)) {
				url = EDIT_PASSWORD_URL;
			}
			list.loadUrl(url);

		} else {
			list.loadUrl(type == true ? RESET_PASSWORD_URL : REGISTER_PASSWORD_URL);
		}
		list.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String title = view.getTitle();
				// A title such as "sso.signin.example/Register" contains "sso." and so is treated
				// as an address; the fixed header text is shown instead.
				if (!TextUtils.isEmpty(title) && !title.contains("http") && !title.contains("sso.")) {
					text_title.setText(title);
				} else {
					// "type" chooses between the forgot-password and register headers, and edit
					// overrides both with the change-password header.
					text_title.setText(type == true ? "忘记密码?":"注册帐号");
					if (edit) {
						text_title.setText("修改密码");
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 设置在当前activity中打开新连接
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == img_back) {
			// Back walks the page history before finishing. The header set here is replaced when
			// onPageFinished fires for the earlier page.
			if (list.canGoBack()) {
				txt_cancel.setVisibility(View.VISIBLE);
				if (edit) {
					text_title.setText("修改密码");
				} else {
					text_title.setText("忘记密码?");
				}

				list.goBack();
			} else
				finish();
		}
		if (v == txt_cancel) {
			finish();
		}
	}
}
