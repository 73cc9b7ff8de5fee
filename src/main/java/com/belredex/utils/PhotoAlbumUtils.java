/*
 * Launches image intents that return a result: either the camera, told to save into a new
 * timestamped file whose name stays in the static fileName so the caller can find it on return, or
 * the gallery picker.
 */
package com.belredex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera or the gallery for a picture. A camera shot is written to
 * external storage/localTempImgDir/fileName.
 */
public class PhotoAlbumUtils {
    public static String localTempImgDir = "download";
    /**
     * Overwritten on every getPhotoFromShoot call, so only the latest shot's name is kept.
     */
    public static String fileName;

    public static void getPhotoFromShoot(Activity activity, Dialog dialog, int requestCode) {
        if (dialog != null) {
            dialog.dismiss();
        }
        File dir = new File(Environment.getExternalStorageDirectory(), localTempImgDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        fileName = System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full picture to this file instead of
        // returning a thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, fileName)));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void getPhotoFromAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
