package com.quanetia.android.biometric.core.utils;

import android.util.Log;

/**
 * Writes under one SDK tag, and only messages whose priority is at least the level.
 */
public class LogHelper {
    private static final String TAG = "BiometricSDKLogger";
    private static int level = Log.INFO;

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static int getLevel() {
        return level;
    }

    public static void d(String msg) {
        if (level <= Log.DEBUG) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (level <= Log.INFO) Log.i(TAG, msg);
    }

    public static void e(String msg) {
        if (level <= Log.ERROR) Log.e(TAG, msg);
    }
}
