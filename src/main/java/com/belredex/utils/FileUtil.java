package com.belredex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /** Root of external storage. */
    public static String SDCARD_PAHT = Environment.getExternalStorageDirectory().getPath();
    /** The file last written by saveBitamapLocal. */
    public static File file;

    /**
     * Saves the bitmap as name.ext into the Pictures folder, makes it visible to the gallery and
     * keeps it in {@link #file}. Returns "下载完成" on success, otherwise an error text.
     */
    public static String saveBitamapLocal(String ext, String name, Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return "图片不存在";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File target = new File(dir, (TextUtils.isEmpty(name) ? String.valueOf(System.currentTimeMillis()) : name) + "." + ext);
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        if (!write(bitmap, target, format, 100)) {
            return "下载失败";
        }
        file = target;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return "下载完成";
    }

    /** Writes the bitmap as JPEG at the given quality; false if it could not be written. */
    public static boolean writeImage(Bitmap bitmap, String path, int quality) {
        return write(bitmap, new File(path), Bitmap.CompressFormat.JPEG, quality);
    }

    private static boolean write(Bitmap bitmap, File target, Bitmap.CompressFormat format, int quality) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
