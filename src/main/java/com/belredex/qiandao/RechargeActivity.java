/*
 * Shows the recharge page, whose URL comes from the "RechargeUrl" extra, in a WebView. Links stay
 * inside that view, back steps through its history before closing, and cancel closes at once.
 */
package com.belredex.qiandao;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class RechargeActivity extends BaseActivity {

    private WebView list;
    private ImageView img_back;
    private String mRechargeUrl;
    private TextView txt_cancel, text_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mRechargeUrl = getIntent().getStringExtra("RechargeUrl");
	setContentView(R.layout.upload_list_layout);
	img_back = (ImageView) findViewById(R.id.img_back);
	img_back.setOnClickListener(this);
	
	txt_cancel = (TextView) findViewById(R.id.txt_cancel);
	txt_cancel.setOnClickListener(this);	
	txt_cancel.setVisibility(View.VISIBLE);

	text_title = (TextView) findViewById(R.id.text_title);
	text_title.setText(R.string.setting_recharge);
	list = (WebView) findViewById(R.id.list);
	// 加载需要显示的网页
	list.getSettings().setJavaScriptEnabled(true);
	list.loadUrl(mRechargeUrl);
	list.setWebViewClient(new WebViewClient() {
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
	super.onClick(v);
	if (v == img_back) {
	    // Back walks the page history first and finishes only when there is nothing to go back to,
	    // restoring the title and cancel button on each step.
	    if (list.canGoBack()) {
		txt_cancel.setVisibility(View.VISIBLE);
		text_title.setText(R.string.setting_recharge);
		list.goBack();
	    } else
		finish();
	}
	if(v==txt_cancel){
	    finish();
	}
    }

}
