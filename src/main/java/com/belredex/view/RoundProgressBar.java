/*
 * setMax and setProgress store their value and request a redraw from any thread. onDraw turns the
 * pair into a clamped percentage and paints a grey ring, a blue arc for that share and the
 * percentage text. All three methods are synchronized on the view, so a draw reads max and
 * progress as one consistent pair.
 */
package com.belredex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring chart of progress out of max (default 100), with the percentage in the middle.
 */
public class RoundProgressBar extends View {
    private static final int RING_COLOR = 0xFFE5E5E5;
    private static final int PROGRESS_COLOR = 0xFF2DB7F5;
    private static final int TEXT_COLOR = 0xFF333333;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side of the padded area and is centred in it.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke is a twelfth of the size, and the radius is pulled in by half a stroke so the
        // ring stays inside; size 120 gives a stroke of 10 and a radius of 55.
        float stroke = size / 12f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f - stroke / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(RING_COLOR);
        canvas.drawCircle(cx, cy, radius, paint);
        // Multiplying as a long avoids int overflow for large progress; the result is clamped to
        // 0..100, and a max of 0 or less shows 0%. Example: 45 of 60 gives 75.
        int percent = max > 0 ? (int) Math.min(100, Math.max(0, progress * 100L / max)) : 0;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(PROGRESS_COLOR);
        // An angle of -90 starts the arc at the top, sweeping clockwise, so 75% sweeps 270
        // degrees.
        canvas.drawArc(oval, -90, 360f * percent / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TEXT_COLOR);
        paint.setTextSize(size / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting by half of descent plus ascent centres the text vertically on cy.
        canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
    }
}
