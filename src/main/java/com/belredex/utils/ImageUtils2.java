package com.belredex.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.belredex.entry.FaceResult;

public class ImageUtils2 {

    /** Copy rotated clockwise by the given degrees. */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Cuts the face out of a full camera frame. The frame is first turned by rotation (90, 180 or
     * 270; other values leave it as is) so that it matches the face coordinates; the crop is the
     * face tracking box (1.5 eye distances to each side, 1.15 above and 1.85 below the eye
     * midpoint), shrunk if needed to fit maxWidth x maxHeight (the size of the verify frame).
     * Null when the box lies outside the frame. top (the frame's offset on screen) is not needed.
     */
    public static Bitmap cropFace(FaceResult face, Bitmap src, int rotation, int maxWidth, int maxHeight, int top) {
        Bitmap frame = rotation == 90 || rotation == 180 || rotation == 270 ? rotate(src, rotation) : src;
        PointF mid = new PointF();
        face.getMidPoint(mid);
        float d = face.eyesDistance();
        Rect box = new Rect((int) (mid.x - 1.5f * d), (int) (mid.y - 1.15f * d),
                (int) (mid.x + 1.5f * d), (int) (mid.y + 1.85f * d));
        if (d <= 0 || !box.intersect(0, 0, frame.getWidth(), frame.getHeight())) {
            return null;
        }
        Bitmap crop = Bitmap.createBitmap(frame, box.left, box.top, box.width(), box.height());
        if (frame != src && frame != crop) {
            frame.recycle();
        }
        float scale = Math.min(1f, Math.min(maxWidth > 0 ? (float) maxWidth / crop.getWidth() : 1f,
                maxHeight > 0 ? (float) maxHeight / crop.getHeight() : 1f));
        if (scale < 1f) {
            crop = Bitmap.createScaledBitmap(crop, Math.max(1, (int) (crop.getWidth() * scale)),
                    Math.max(1, (int) (crop.getHeight() * scale)), true);
        }
        return crop;
    }
}
