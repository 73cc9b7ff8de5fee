/*
 * Wraps a Toast whose custom view is a padded TextView on a rounded, translucent black background,
 * with sizes scaled by screen density. create returns the instance, and each setter changes it and
 * returns it for chaining. show picks Toast.LENGTH_LONG or LENGTH_SHORT from the millisecond
 * duration and then cancels the toast on the main looper after exactly that many milliseconds.
 */
package com.belredex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast with a rounded dark background, a chosen text colour, bottom margin and a duration in ms.
 */
public class XToast {
    private final Toast toast;
    private final TextView text;
    private int duration;

    private XToast(Context context, String msg, int length) {
        float density = context.getResources().getDisplayMetrics().density;
        text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * density);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        text.setBackground(bg);
        toast = new Toast(context);
        toast.setView(text);
        // The default duration in ms is 3500 for LENGTH_LONG and 2000 for any other value.
        duration = length == Toast.LENGTH_LONG ? 3500 : 2000;
    }

    /** length: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1) until setDuration is called. */
    public static XToast create(Context context, String msg, int length) {
        return new XToast(context, msg, length);
    }

    public XToast setbottomMargin(int px) {
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, px);
        return this;
    }

    public XToast setTextColor(int color) {
        text.setTextColor(color);
        return this;
    }

    public XToast setDuration(int millis) {
        duration = millis;
        return this;
    }

    /** Shows the toast and cancels it after the duration. */
    public void show() {
        // The system length is chosen to be at least as long as the requested time, because the
        // delayed cancel can only shorten it; for example, 3000 ms picks LENGTH_LONG and is cut
        // off after 3 s.
        toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, duration);
    }
}
