package com.belredex.utils;

import android.view.View;

/**
 * WheelMain over the timepicker_signlog layout (no minute wheel).
 */
public class SignLogWheelMain extends WheelMain {

    public SignLogWheelMain(View view) {
        super(view);
    }
}
