/*
 * Shows a help page loaded from a fixed URL into a WebView, and closes the screen when the back
 * label is tapped.
 */
package com.belredex.qiandao;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

@SuppressWarnings("FieldCanBeLocal")
public class HelpActivity extends BaseActivity {

    private WebView mHelpWebView;
    private static final String HELP_URL = "http://help.example/intro_dzqd.html?from=android";
    TextView imgBack;
    @Override
    public void onInventory(String qrData) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        mHelpWebView = (WebView) findViewById(R.id.helpWebView);
        mHelpWebView.loadUrl(HELP_URL);
        imgBack = (TextView) findViewById(R.id.img_back);
        // The activity itself handles the click. onClick passes every click to BaseActivity first
        // and then finishes only for the img_back id.
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.img_back:
                finish();
        }
    }
}
