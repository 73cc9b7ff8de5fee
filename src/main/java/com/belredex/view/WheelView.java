/*
 * Draws a vertical picker of adapter items and turns it by touch drags. onMeasure sizes the view
 * from TEXT_SIZE and the adapter's longest text, and onDraw paints seven rows around currentItem,
 * shifted by the drag offset. onTouchEvent turns the accumulated drag into setCurrentItem calls,
 * which notify every registered listener. The drag state, lastY and offset, lives only between a
 * down event and an up or cancel event.
 */
package com.belredex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner wheel: shows the current item in the middle between two lines with its neighbours
 * above and below, and is turned by dragging up or down.
 */
public class WheelView extends View {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    /**
     * Sets the number of rows in the measured height; onDraw paints one extra row above and one
     * below.
     */
    private static final int VISIBLE_ITEMS = 5;

    /** Item text size in pixels; set it before the wheel is laid out. */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private float lastY;
    private float offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default is 18 scaled pixels; with scaledDensity 2 that is 36 px, which gives 72 px
        // rows and a wheel 360 px tall before padding.
        TEXT_SIZE = (int) (18 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(2);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps the selection inside a shorter list: item 7 with 5 items becomes 4. An empty
        // adapter leaves the selection unchanged, because setCurrentItem returns at count 0.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            setCurrentItem(adapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects the item; out-of-range indexes wrap on a cyclic wheel and are clamped otherwise. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // With 10 items, index -1 wraps to ((-1 % 10) + 10) % 10 = 9 on a cyclic wheel and clamps
        // to 0 otherwise.
        int item = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        // Listeners run only on a real change, in registration order; a listener added twice is
        // called twice.
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, item);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemHeight() {
        return TEXT_SIZE * 2;
    }

    /**
     * Only a cyclic wheel wraps here. Other out-of-range indexes reach the adapter, whose null
     * answer makes onDraw skip the row. Callers must already have checked adapter for null.
     */
    private String itemText(int index) {
        int count = adapter.getItemsCount();
        if (cyclic && count > 0) {
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(TEXT_SIZE);
        int chars = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
        // Allows room for the longest item (at least 2 characters) plus two characters of margin,
        // using the width of the digit 0 for each character.
        int width = (int) (textPaint.measureText("0") * (chars + 2)) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        textPaint.setTextSize(TEXT_SIZE);
        int h = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Ascent is negative, so subtracting this midpoint from y centres the text vertically on
        // the row position.
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            String text = itemText(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = cy + i * h + offset;
            // Only the row within half an item of the centre, the one between the two lines, is
            // drawn black.
            boolean center = Math.abs(y - cy) < h / 2f;
            textPaint.setColor(center ? Color.BLACK : Color.GRAY);
            canvas.drawText(text, cx, y - baseline, textPaint);
        }
        canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, linePaint);
        canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                int h = itemHeight();
                // Dragging down gives a positive offset and selects earlier items. With 72 px rows
                // an offset of 40 rounds to 1 step, so item 5 becomes 4 and the offset becomes
                // -32.
                int steps = Math.round(offset / h);
                if (steps != 0) {
                    int old = currentItem;
                    setCurrentItem(currentItem - steps);
                    // A non-cyclic wheel removes only the steps it really moved, so at an end the
                    // offset is kept and then clamped. A cyclic wheel uses steps, because wrapping
                    // from 0 to 9 would give old - currentItem = -9.
                    offset -= (cyclic ? steps : old - currentItem) * h;
                }
                offset = Math.max(-h / 2f, Math.min(h / 2f, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps the selected row back to the centre on release.
                offset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
