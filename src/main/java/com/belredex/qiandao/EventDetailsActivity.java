/*
 * Shows the web page named by the "eventUrl" extra in an X5WebView, using the X5 SDK's WebView and
 * WebViewClient types. Every link opens inside the same view, and a loading HUD is shown while
 * pages load. The back arrow only closes the screen; it does not step back through web history.
 */
package com.belredex.qiandao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belredex.view.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class EventDetailsActivity extends BaseActivity {
    TextView imgBack;
    // 进度条
    ProgressHUD mProgressHUD;
    private X5WebView eventWebView;
    private String eventUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_details_layout);

        // Null if the caller did not supply the extra.
        eventUrl = getIntent().getStringExtra("eventUrl");
        eventWebView = (X5WebView) findViewById(R.id.eventWebView);
        eventWebView.loadUrl(eventUrl);

        eventWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same view, and returning true tells the WebView the
                // navigation has been handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new HUD is created only when none is showing, so a chain of redirects shares
                // one dialog.
                if (mProgressHUD == null || !mProgressHUD.isShowing()) {
                    mProgressHUD = ProgressHUD.show(EventDetailsActivity.this,
                            getResources().getString(R.string.loading),
                            true, true, null);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Guarded so a finish callback with no HUD, or with one already dismissed, does
                // nothing.
                if (mProgressHUD != null && mProgressHUD.isShowing()) {
                    mProgressHUD.dismiss();
                }
            }
        });

        imgBack = (TextView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onInventory(String image) {

    }
}
