package com.belredex.common;

import android.graphics.Bitmap;

/** Avatar image holder of the list adapters: the default bitmap shown until an image loads. */
public class BitmapManager {
    private final Bitmap defaultBmp;

    public BitmapManager(Bitmap defaultBmp) {
        this.defaultBmp = defaultBmp;
    }
}
