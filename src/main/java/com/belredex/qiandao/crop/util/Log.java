/*
 * Sends error messages to Logcat under one fixed tag.
 */
package com.belredex.qiandao.crop.util;

public class Log {
    private static final String TAG = "android-crop";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
