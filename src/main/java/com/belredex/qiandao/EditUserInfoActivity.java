/*
 * Shows a web form for editing one join record and reports back when the page says it is done. The
 * URL is the base address plus the joinId extra plus an enc parameter, the MD5 of a fixed prefix
 * followed by the id. The page runs with JavaScript enabled and this activity exposed as "app31",
 * so its script can call complete() to close with RESULT_OK. A loading HUD covers each page load.
 * The back arrow walks back through web history before it closes the screen.
 */
package com.belredex.qiandao;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredex.utils.MD5Utils;

public class EditUserInfoActivity extends BaseActivity {
    String url = "http://app.example/editjoin/";
    private ImageView img_back;
    private TextView txt_cancel,text_title;
    private WebView list;
    // 进度条
    ProgressHUD mProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_info_layout);
        // A missing extra gives 0, so the form for id 0 is requested.
        long joinId = getIntent().getLongExtra("joinId",0l);
        // For joinId 42 this builds url + "42?enc=" + MD5(prefix + "42").
        String url2 = url + joinId + "?enc=" + getEnc(joinId+"");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_cancel = (TextView) findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(this);
        txt_cancel.setVisibility(View.VISIBLE);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("编辑");
        list = (WebView) findViewById(R.id.list);
        list.getSettings().setJavaScriptEnabled(true);
        // Page script can reach only this activity's @JavascriptInterface methods through the
        // bridge, and that is complete().
        list.addJavascriptInterface(this, "app31");
        list.loadUrl(url2);
        list.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the edit site's own host are loaded, as they reach the app31 bridge.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(EditUserInfoActivity.this.url).getHost())) {
                    view.loadUrl(url);
                }
                // Returns true for every URL, so the WebView never navigates on its own. A link to
                // another host is dropped without any message.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Any earlier HUD is dismissed first, so redirects and quick navigations never
                // leave more than one dialog showing.
                if (mProgressHUD != null) {
                    mProgressHUD.dismiss();
                }
                mProgressHUD = ProgressHUD.show(EditUserInfoActivity.this,
                        getResources().getString(R.string.loading),
                        true, true, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Relies on onPageStarted having already assigned mProgressHUD.
                mProgressHUD.dismiss();
            }
        });
    }

    /**
     * The value passed in is the id as text. The same prefix-plus-id input must be used here as on
     * the page side for the enc check to match.
     */
    private String getEnc(String joinId) {
        String enc = MD5Utils.stringToMD5("<JOIN_ENC_SALT>" + joinId);
        return enc;
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Going back in web history also restores the cancel button and the "编辑" title. With no
        // history left, the screen closes.
        if(v==img_back){
            if (list.canGoBack()) {
                txt_cancel.setVisibility(View.VISIBLE);
                text_title.setText("编辑");
                list.goBack();
            }else {
                finish();
            }
        }
        if(v==txt_cancel){
            finish();
        }
    }

    @JavascriptInterface
    public void complete(){
        this.setResult(RESULT_OK);
        this.finish();
    }
    @Override
    public void onInventory(String image) {

    }

    @Override
    protected void onDestroy() {
        // Closes a HUD that may still be showing, so it does not outlive the activity's window.
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
        super.onDestroy();
    }
}
