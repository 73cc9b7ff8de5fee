/*
 * Wraps the display metrics of a Context, read once in the constructor, and reports the screen
 * height from them.
 */
package com.belredex.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfo {
    private final DisplayMetrics dm;

    public ScreenInfo(Context context) {
        dm = context.getResources().getDisplayMetrics();
    }

    /** Screen height in pixels. */
    public int getHeight() {
        return dm.heightPixels;
    }
}
