package com.belredex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    public static byte[] readStream(FileInputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Decode options for editor images: half size, to spare memory. */
    public static BitmapFactory.Options getBitmapOption() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 2;
        return opts;
    }

    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }

    /**
     * Scales the bitmap down to fit 480 x 800 (keeping its aspect) and then compresses it to JPEG
     * of at most 100 KB; returns the decoded result.
     */
    public static Bitmap comp(Bitmap image) {
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / image.getWidth(), (float) MAX_HEIGHT / image.getHeight()));
        Bitmap scaled = scale < 1f
                ? Bitmap.createScaledBitmap(image, Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)), true)
                : image;
        byte[] jpeg = BitmapUtils.compressImage2(scaled);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Writes the bitmap as JPEG (quality 80) to the path, creating missing folders. */
    public static void saveCompressPicPath(Bitmap bitmap, String path) {
        FileUtil.writeImage(bitmap, path, 80);
    }
}
