/*
 * Logs error and debug messages through android.util.Log only when the matching static switch is
 * on. Long messages are split into 3072-character pieces so that each piece fits in one log entry.
 * Null or empty tags and messages are dropped.
 */
package com.belredex.qiandao.utils;

import android.util.Log;

public class LogUtil {

    /**
     * These public switches can be changed at runtime; errors are on and debug is off by default.
     */
    public static boolean Error = true;
    public static boolean Debug = false;

    public static void e(String tag, String message) {
        if (Error) {
            if (tag == null || tag.length() == 0
                    || message == null || message.length() == 0)
                return;

            int segmentSize = 3 * 1024;
            long length = message.length();
            if (length <= segmentSize) {// 长度小于等于限制直接打印
                Log.e(tag, message);
            } else {
                // Example: a 7000-character message logs pieces of 3072, 3072 and 856 characters,
                // in order.
                while (message.length() > segmentSize) {// 循环分段打印日志
                    String logContent = message.substring(0, segmentSize);
                    message = message.substring(segmentSize);
                    Log.e(tag, logContent);
                }
                Log.e(tag, message);// 打印剩余日志
            }
        }

    }

    public static void d(String tag, String message) {
        if (Debug) {
            if (tag == null || tag.length() == 0
                    || message == null || message.length() == 0)
                return;

            // Same splitting as e, but at debug level.
            int segmentSize = 3 * 1024;
            long length = message.length();
            if (length <= segmentSize) {// 长度小于等于限制直接打印
                Log.d(tag, message);
            } else {
                while (message.length() > segmentSize) {// 循环分段打印日志
                    String logContent = message.substring(0, segmentSize);
                    message = message.substring(segmentSize);
                    Log.d(tag, logContent);
                }
                Log.d(tag, message);// 打印剩余日志
            }
        }
    }

}
