package com.belredex.qiandao.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel widget of com.belredex.view under the name the listeners of this package use.
 */
public class WheelView extends com.belredex.view.WheelView {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
