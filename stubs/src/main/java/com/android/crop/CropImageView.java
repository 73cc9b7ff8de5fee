// Stands for the old Android Camera cropper's CropImageView (com.android.crop): shows the image
// fitted into the view with a square crop frame over it. Dragging inside the frame moves it;
// dragging a corner resizes it. The frame is kept in image pixels for CropImage.
package com.android.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private static final int NONE = 0, MOVE = 1, GROW = 2;

    private final Matrix mBaseMatrix = new Matrix();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final float mCornerSlop;
    private Bitmap mBitmap;
    private RectF mCropRect;
    private int mMotion = NONE;
    private float mAnchorX, mAnchorY, mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCornerSlop = 24 * density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(0xFFFF8A00);
        mShadePaint.setColor(0x99000000);
        setScaleType(ScaleType.MATRIX);
    }

    public void clear() {
        setImageBitmapResetBase(null, true);
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmap = bitmap;
        mCropRect = null;
        mMotion = NONE;
        setImageBitmap(bitmap);
        updateBaseMatrix();
    }

    void setCropRect(RectF rect) {
        mCropRect = rect;
        invalidate();
    }

    RectF getCropRect() {
        return mCropRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap != null && w > 0 && h > 0) {
            float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
            mBaseMatrix.setScale(scale, scale);
            mBaseMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2f,
                    (h - mBitmap.getHeight() * scale) / 2f);
        }
        setImageMatrix(mBaseMatrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mCropRect == null) {
            return;
        }
        RectF frame = new RectF();
        mBaseMatrix.mapRect(frame, mCropRect);
        frame.offset(getPaddingLeft(), getPaddingTop());
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addRect(frame, Path.Direction.CW);
        canvas.drawPath(shade, mShadePaint);
        canvas.drawRect(frame, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mCropRect == null) {
            return false;
        }
        float[] p = toImage(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMotion = NONE;
                float slop = mCornerSlop / mapScale();
                float[][] corners = {{mCropRect.left, mCropRect.top}, {mCropRect.right, mCropRect.top},
                        {mCropRect.left, mCropRect.bottom}, {mCropRect.right, mCropRect.bottom}};
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(p[0] - corners[i][0]) <= slop && Math.abs(p[1] - corners[i][1]) <= slop) {
                        mMotion = GROW;
                        mAnchorX = corners[3 - i][0];
                        mAnchorY = corners[3 - i][1];
                    }
                }
                if (mMotion == NONE && mCropRect.contains(p[0], p[1])) {
                    mMotion = MOVE;
                }
                mLastX = p[0];
                mLastY = p[1];
                return mMotion != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mMotion == MOVE) {
                    moveBy(p[0] - mLastX, p[1] - mLastY);
                } else if (mMotion == GROW) {
                    growTo(p[0], p[1]);
                }
                mLastX = p[0];
                mLastY = p[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMotion = NONE;
                return true;
            default:
                return false;
        }
    }

    private float mapScale() {
        float[] values = new float[9];
        mBaseMatrix.getValues(values);
        return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }

    private float[] toImage(float x, float y) {
        Matrix inverse = new Matrix();
        mBaseMatrix.invert(inverse);
        float[] p = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(p);
        return p;
    }

    private void moveBy(float dx, float dy) {
        dx = Math.max(-mCropRect.left, Math.min(dx, mBitmap.getWidth() - mCropRect.right));
        dy = Math.max(-mCropRect.top, Math.min(dy, mBitmap.getHeight() - mCropRect.bottom));
        mCropRect.offset(dx, dy);
    }

    private void growTo(float x, float y) {
        float dirX = x >= mAnchorX ? 1 : -1;
        float dirY = y >= mAnchorY ? 1 : -1;
        float maxX = dirX > 0 ? mBitmap.getWidth() - mAnchorX : mAnchorX;
        float maxY = dirY > 0 ? mBitmap.getHeight() - mAnchorY : mAnchorY;
        float side = Math.max(Math.abs(x - mAnchorX), Math.abs(y - mAnchorY));
        side = Math.max(Math.min(32f, Math.min(maxX, maxY)), Math.min(side, Math.min(maxX, maxY)));
        float endX = mAnchorX + dirX * side;
        float endY = mAnchorY + dirY * side;
        mCropRect.set(Math.min(mAnchorX, endX), Math.min(mAnchorY, endY),
                Math.max(mAnchorX, endX), Math.max(mAnchorY, endY));
    }
}
