package com.belredex.utils;

import android.view.View;

/**
 * WheelMain for the console filter, whose minute wheel is hidden.
 */
public class ConslveWheelMain extends WheelMain {

    public ConslveWheelMain(View view) {
        super(view);
    }
}
