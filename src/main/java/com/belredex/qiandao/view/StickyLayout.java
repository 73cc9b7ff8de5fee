package com.belredex.qiandao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Layout with a collapsible header above a list; the listener says when the list is at its top.
 */
public class StickyLayout extends LinearLayout {

    public interface OnGiveUpTouchEventListener {
        boolean giveUpTouchEvent(MotionEvent event);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
