// Stands for the old Android Camera cropper's CropImage (com.android.crop): puts a centred square
// crop frame of the given width (image pixels, at most the shorter side) on a CropImageView and
// cuts out and scales the framed part. The handler hears SHOW_PROGRESS (2000) and
// REMOVE_PROGRESS (2001) around setting up the frame.
package com.android.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

public class CropImage {

    private static final int SHOW_PROGRESS = 2000;
    private static final int REMOVE_PROGRESS = 2001;

    private final CropImageView mImageView;
    private final Handler mHandler;
    private int mCropWidth;
    private Bitmap mBitmap;

    public CropImage(Context context, CropImageView imageView, Handler handler) {
        mImageView = imageView;
        mHandler = handler;
    }

    public void setCropWidth(int cropWidth) {
        mCropWidth = cropWidth;
    }

    public void crop(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
        int shorter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int side = mCropWidth > 0 ? Math.min(mCropWidth, shorter) : shorter * 4 / 5;
        float left = (bitmap.getWidth() - side) / 2f;
        float top = (bitmap.getHeight() - side) / 2f;
        mImageView.setCropRect(new RectF(left, top, left + side, top + side));
        if (mHandler != null) {
            mHandler.sendEmptyMessage(REMOVE_PROGRESS);
        }
    }

    public Bitmap cropAndSave(int outputWidth, int outputHeight) {
        if (mBitmap == null) {
            return null;
        }
        RectF frame = mImageView.getCropRect();
        Rect src = frame == null ? new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())
                : new Rect(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right),
                        Math.round(frame.bottom));
        Bitmap out = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(mBitmap, src, new Rect(0, 0, outputWidth, outputHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
