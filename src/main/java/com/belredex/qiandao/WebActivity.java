/*
 * Shows a page inside an in-app WebView, taking the page's title and URL from the starting Intent.
 * onCreate configures the WebView, loads the URL and installs two clients. One keeps link
 * navigation inside the view; the other sends the page's file-input requests to a system chooser.
 * The waiting upload callback sits in uploadMessage or uploadMessageAboveL until onActivityResult
 * answers it and clears it. The back button walks the WebView history before it closes the
 * activity.
 */
package com.belredex.qiandao;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belredex.qiandao.utils.LogUtil;

/**
 * 自定义浏览器
 */
public class WebActivity extends BaseActivity {

    @Bind(R.id.img_back)
    TextView imgBack;           //返回

    @Bind(R.id.statEventTitle)
    TextView statEventTitle;    //标题

    @Bind(R.id.selectEventLabel)
    TextView selectEventLabel;

    @Bind(R.id.check_spot_top_layout)
    RelativeLayout checkSpotTopLayout;

    @Bind(R.id.weblist)
    WebView weblist;


    @Override
    public void onInventory(String tagID) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_schedule);

        // Must come after setContentView, because the views are looked up in the inflated layout
        // and weblist is used right below.
        ButterKnife.bind(this);

        WebSettings webSettings = weblist.getSettings();
        // JavaScript, DOM storage and database are enabled for script-driven pages; wide viewport
        // plus overview mode fit wide pages to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);// 开启缓存机制
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        imgBack.setOnClickListener(this);

        String title = getIntent().getStringExtra("title");//获取标题
        String webUrl = getIntent().getStringExtra("url");//获取路径
        LogUtil.e("webUrl",webUrl);
        statEventTitle.setText(title);
        weblist.loadUrl(webUrl);
        weblist.setWebViewClient(new WebViewClient() {
            // Loading each clicked link into this view and returning true keeps navigation in the
            // app rather than in an external browser. It also builds the history that onClick
            // walks back through.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        weblist.setWebChromeClient(new WebChromeClient() {
            // These overloads are not part of the public WebChromeClient API, so they carry no
            // @Override; each one stores a single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            // Returning true tells the WebView that the callback will be answered later;
            // onActivityResultAboveL answers it with an array of Uris.
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
    }

    private static final int FILE_CHOOSER_RESULT_CODE = 1000;
    ValueCallback<Uri> uploadMessage;
    ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Example: after two link loads from the first page, two presses return to it, and a third
        // press, with no history left, closes the activity.
        if (v == imgBack) {
            if (weblist.canGoBack()) {
                weblist.goBack();
            } else {
                finish();
            }
        }
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled pick or a missing intent gives null, which is still delivered so the
            // waiting callback gets its answer.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The array callback takes precedence when set; each branch nulls its field after
            // answering, so a result is not delivered twice.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select result arrives as ClipData with one Uri per item; for example,
                // three picked files give a three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string, when present, replaces any ClipData array with a single parsed
                // Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
