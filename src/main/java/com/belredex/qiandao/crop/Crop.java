package com.belredex.qiandao.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.belredex.qiandao.crop.util.Log;

/**
 * Image picking for the crop flow: the picked image comes back under REQUEST_PICK, a failed crop
 * under RESULT_ERROR with its Throwable in the result intent.
 */
public class Crop {
    public static final int REQUEST_PICK = 9162;
    public static final int RESULT_ERROR = 404;

    /**
     * Opens the image picker; the wanted crop output size travels as "outwith"/"outheight".
     */
    public static void pickImage(Activity activity, int outWidth, int outHeight) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        intent.putExtra("outwith", outWidth);
        intent.putExtra("outheight", outHeight);
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Log.e("No image source available: " + e.getMessage());
        }
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra("error");
    }
}
