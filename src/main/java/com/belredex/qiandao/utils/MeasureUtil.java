/*
 * Reads the display metrics from the context's resources to report screen width and height in
 * pixels.
 */
package com.belredex.qiandao.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class MeasureUtil {

    /**
     * Screen size in pixels as {width, height}.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
