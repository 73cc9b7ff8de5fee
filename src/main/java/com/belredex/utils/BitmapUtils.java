package com.belredex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtils {

    /** JPEG bytes, quality lowered in steps of 10 until at most 100 KB (or quality 10). */
    public static byte[] compressImage2(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > 100 * 1024 && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /** Decodes the image file subsampled so that it is not much larger than width x height. */
    public static Bitmap getimage(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        if (width > 0 && height > 0) {
            sample = Math.max(1, Math.max(opts.outWidth / width, opts.outHeight / height));
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Saves the bitmap as a JPEG in the app's cache folder and returns its path, or null. */
    public static String saveBitmap2File(Context context, Bitmap bitmap) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        String path = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
        return FileUtil.writeImage(bitmap, path, 100) ? path : null;
    }
}
