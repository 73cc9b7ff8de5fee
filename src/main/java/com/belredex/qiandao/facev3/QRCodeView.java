/*
 * Layout that shows a scan box over its content once showScanRect is called. The inner ScanBoxView
 * fills the whole layout and stays hidden until then. Its onDraw recomputes the box from the
 * current size on every draw.
 */
package com.belredex.qiandao.facev3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Scan frame drawn over the camera preview: a dimmed surround and a square box with corner marks.
 */
public class QRCodeView extends RelativeLayout {
    private final View mScanBox;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScanBox = new ScanBoxView(context);
        mScanBox.setVisibility(View.GONE);
        addView(mScanBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showScanRect() {
        mScanBox.setVisibility(View.VISIBLE);
        mScanBox.invalidate();
    }

    private static class ScanBoxView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Density converts the dp sizes of the strokes and corner marks to pixels.
         */
        private final float mDensity;

        ScanBoxView(Context context) {
            super(context);
            mDensity = context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth(), h = getHeight();
            // The box is two thirds of the shorter side, centered: a 1080x1920 view gives size 720
            // and the box (180, 600, 900, 1320).
            int size = Math.min(w, h) * 2 / 3;
            Rect box = new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
            mPaint.setStyle(Paint.Style.FILL);
            // Translucent black for the surround.
            mPaint.setColor(0x33000000);
            // Four non-overlapping strips cover everything outside the box, so no area is dimmed
            // twice.
            canvas.drawRect(0, 0, w, box.top, mPaint);
            canvas.drawRect(0, box.bottom, w, h, mPaint);
            canvas.drawRect(0, box.top, box.left, box.bottom, mPaint);
            canvas.drawRect(box.right, box.top, w, box.bottom, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mDensity);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(box, mPaint);
            // Each corner gets two 20dp strokes, one along each of its two edges.
            float len = 20 * mDensity;
            mPaint.setStrokeWidth(3 * mDensity);
            mPaint.setColor(Color.GREEN);
            canvas.drawLine(box.left, box.top, box.left + len, box.top, mPaint);
            canvas.drawLine(box.left, box.top, box.left, box.top + len, mPaint);
            canvas.drawLine(box.right, box.top, box.right - len, box.top, mPaint);
            canvas.drawLine(box.right, box.top, box.right, box.top + len, mPaint);
            canvas.drawLine(box.left, box.bottom, box.left + len, box.bottom, mPaint);
            canvas.drawLine(box.left, box.bottom, box.left, box.bottom - len, mPaint);
            canvas.drawLine(box.right, box.bottom, box.right - len, box.bottom, mPaint);
            canvas.drawLine(box.right, box.bottom, box.right, box.bottom - len, mPaint);
        }
    }
}
