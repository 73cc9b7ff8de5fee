/*
 * Draws a frame for each detected face and an FPS label over the camera preview, mapping face
 * points from preview pixels to view pixels. Callers set the preview size, display orientation and
 * facing, then push faces per frame through setFaces, which redraws. setFPS, setFront and the
 * preview size setters only store their value, which shows on the next redraw.
 */
package com.belredex.qiandao.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belredex.entry.FaceResult;

import java.util.Locale;

/**
 * Transparent overlay over the camera preview: the frame image around each detected face (preview pixels
 * scaled to the view, mirrored for the front camera) and the detection rate.
 */
public class FaceOverlayView extends View {
    private final Bitmap mDot;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FaceResult[] mFaces;
    private double mFps;
    private boolean isFront;
    private int mDisplayOrientation;
    private int previewWidth;
    private int previewHeight;

    public FaceOverlayView(Context context, Bitmap dot) {
        super(context);
        mDot = dot;
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        mTextPaint.setColor(Color.GREEN);
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setFaces(FaceResult[] faces) {
        mFaces = faces;
        invalidate();
    }

    public void setFPS(double fps) {
        mFps = fps;
    }

    public void setFront(boolean front) {
        isFront = front;
    }

    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        invalidate();
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until faces and both preview dimensions are set, which also keeps the
        // scale division off zero.
        if (mFaces == null || previewWidth == 0 || previewHeight == 0) {
            return;
        }
        // At 90 or 270 degrees the preview's width lies along the view's height, so the dimensions
        // swap: a 1280x720 preview in a 1080x1920 view gives scaleX = 1080/720 = 1.5 and scaleY =
        // 1920/1280 = 1.5.
        boolean turned = mDisplayOrientation == 90 || mDisplayOrientation == 270;
        float scaleX = (float) getWidth() / (turned ? previewHeight : previewWidth);
        float scaleY = (float) getHeight() / (turned ? previewWidth : previewHeight);
        PointF mid = new PointF();
        for (FaceResult face : mFaces) {
            if (face == null || face.getConfidence() <= 0) {
                continue;
            }
            face.getMidPoint(mid);
            float eyes = face.eyesDistance();
            // The front camera image is mirrored, so x is measured from the right edge.
            float x = isFront ? getWidth() - mid.x * scaleX : mid.x * scaleX;
            float y = mid.y * scaleY;
            // The box spans 1.2 eye distances on each side and from 0.55 above to 1.85 below the
            // midpoint, a 2.4 by 2.4 square in preview units; eyes = 40 at scale 1.5 gives a
            // 144-pixel square.
            RectF rect = new RectF(x - 1.2f * eyes * scaleX, y - 0.55f * eyes * scaleY,
                    x + 1.2f * eyes * scaleX, y + 1.85f * eyes * scaleY);
            if (mDot != null) {
                canvas.drawBitmap(mDot, null, rect, null);
            } else {
                canvas.drawRect(rect, mPaint);
            }
            canvas.drawText("ID " + face.getId(), rect.left, rect.top - 6, mTextPaint);
        }
        canvas.drawText(String.format(Locale.US, "FPS %.2f", mFps), 10, mTextPaint.getTextSize() + 10, mTextPaint);
    }
}
