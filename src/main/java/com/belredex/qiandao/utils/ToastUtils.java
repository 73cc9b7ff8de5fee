/*
 * Shows a short toast; the caller has to be on a thread with a Looper, usually the main thread.
 */
package com.belredex.qiandao.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
