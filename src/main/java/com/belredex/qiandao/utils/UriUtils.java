package com.belredex.qiandao.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UriUtils {

    /**
     * Uri of a file to hand to another app (e.g. the camera's EXTRA_OUTPUT): a FileProvider
     * content Uri from Android N on, a file Uri before.
     */
    public static Uri parseUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.belredex.qiandao.fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
