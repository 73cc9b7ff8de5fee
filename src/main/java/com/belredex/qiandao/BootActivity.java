/*
 * Shows a first-launch consent screen before SplashActivity. A stored "isFirst" value of "1" sends
 * the user straight on. Otherwise the notice is shown with two red agreement links that open
 * WebActivity. Tapping sure stores "1" and continues, while tapping cancel only finishes, so the
 * notice appears again on the next launch until it is accepted.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belredex.net.PrefDef;

public class BootActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView. The flags hide the status bar for
        // this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The value defaults to "0" when unset, so only an earlier tap on sure skips the notice.
        String isFirst = PrefDef.get("isFirst", "0");
        if (isFirst.equals("1")) {
            toSplash();
        }
        setContentView(R.layout.boot_activity);
        showAppend();
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefDef.put("isFirst", "1");
                toSplash();
            }
        });
    }

    private void toSplash() {
        // Finishing after starting SplashActivity removes this screen from the back stack.
        Intent intent = new Intent();
        intent.setClass(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 添加跳转链接
     */
    private void showAppend() {
        TextView textView = findViewById(R.id.tv_append);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableStringBuilder span1 = new SpannableStringBuilder();
        SpannableStringBuilder span2 = new SpannableStringBuilder();
        SpannableStringBuilder span3 = new SpannableStringBuilder();
        span1.append("\"同意并进入\"");
        // This span's onClick does nothing, so the quoted button name is styled like the links but
        // does not react to taps.
        span1.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }

            @Override
            public void onClick(@NonNull View widget) {
            }
        }, 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(new ForegroundColorSpan(Color.RED), 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span2.append("《云签服务协议》");
        span2.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();//创建Intent对象
                intent.setClass(BootActivity.this, WebActivity.class);
                intent.putExtra("title", "《云签服务协议》");
                // The current time is appended as the query, so every tap requests a different
                // URL.
                intent.putExtra("url", "https://sso.eventapp.example/register/agreement?" + System.currentTimeMillis());
                startActivity(intent);
            }
        }, 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(new ForegroundColorSpan(Color.RED), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        span3.append("《用户隐私政策》");
        span3.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();//创建Intent对象
                intent.setClass(BootActivity.this, WebActivity.class);
                intent.putExtra("title", "《用户隐私政策》");
                intent.putExtra("url", "https://static.eventapp.example/mark.html?" + System.currentTimeMillis());
                startActivity(intent);
            }
        }, 0, span3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span3.setSpan(new ForegroundColorSpan(Color.RED), 0, span3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // SpannableStringBuilder.append keeps each span's ranges, so the clickable and red regions
        // cover only the quoted titles inside the sentence.
        spannableStringBuilder.append("如您选择").append(span1).append("即表示充分阅读、理解并接受").append(span2).
                append("及").append(span3).append("的全部内容，了解并明确"
                + "云签助手需要获取的权限。");

        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // append adds the sentence after any text the layout already holds, rather than replacing
        // it.
        textView.append(spannableStringBuilder);
    }
}
