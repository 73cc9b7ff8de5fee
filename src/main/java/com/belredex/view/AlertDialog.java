/*
 * Builds a rounded white panel in code: a message TextView, a one-pixel divider, then a row
 * holding the negative button, a vertical divider and the positive button. builder() must be
 * called first, since it creates the dialog and every view the setters touch. Both buttons start
 * hidden and become visible only when a setter assigns them, and show decides whether the divider
 * between them is drawn.
 */
package com.belredex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small centred message box with up to two buttons, built in code. Use
 * new AlertDialog(ctx).builder().setMsg(..).setPositiveButton(..)[.setNegativeButton(..)].show();
 * either button closes it after its listener has run.
 */
public class AlertDialog {
    private static final int BUTTON_COLOR = 0xFF037BFF;

    private final Context context;
    private Dialog dialog;
    private TextView txtMsg;
    private TextView btnNeg;
    private TextView btnPos;
    private View btnDivider;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Sizes are scaled by screen density, so the padding of 20 and the button height of 46 are in
     * dp; at density 3 the padding is 60 px.
     */
    public AlertDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        root.setBackground(bg);

        txtMsg = new TextView(context);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setTextColor(Color.BLACK);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtMsg.setPadding(pad, pad, pad, pad);
        root.addView(txtMsg);
        // A height of 1 is one pixel, not one dp, so the line stays a hairline at every density.
        root.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        int buttonHeight = (int) (46 * density);
        btnNeg = button();
        btnPos = button();
        btnDivider = divider();
        // Width 0 with weight 1 on both buttons splits the row evenly; when only one button is
        // visible it gets the whole width, because GONE views take no space.
        buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        buttons.addView(btnDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(btnPos, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        root.addView(buttons);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The panel is 80% of the screen width, for example 864 px on a 1080 px screen.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent window background lets the panel's rounded corners show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    private TextView button() {
        TextView b = new TextView(context);
        b.setGravity(Gravity.CENTER);
        b.setTextColor(BUTTON_COLOR);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Each button stays hidden until setButton runs, so a button that is never set takes no
        // space.
        b.setVisibility(View.GONE);
        return b;
    }

    private View divider() {
        View v = new View(context);
        v.setBackgroundColor(0xFFDDDDDD);
        return v;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public AlertDialog setMsg(int resId) {
        txtMsg.setText(resId);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        return setButton(btnPos, text, listener);
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        return setButton(btnNeg, text, listener);
    }

    private AlertDialog setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The listener runs before dismiss, and a null listener still closes the dialog.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }

    public void show() {
        // The divider is shown only when both buttons were set; deciding it here lets the setters
        // run in any order.
        btnDivider.setVisibility(btnPos.getVisibility() == View.VISIBLE && btnNeg.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
