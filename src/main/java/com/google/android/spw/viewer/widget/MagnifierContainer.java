package com.google.android.spw.viewer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer over the Word page list that shows the magnifier while a selection handle is dragged:
 * the page list hands it the magnified bitmap, the touch point (moveX, moveY; -1 when none), the
 * list's top offset and its zoom, and it draws the bitmap above the touch point after its
 * children. Subclasses draw their own magnifier shape in drawMagnifier.
 */
public class MagnifierContainer extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private Bitmap bitmap;
    private float moveX = -1;
    private float moveY = -1;
    private int offsetY;
    private float scaleValue = 1f;

    public MagnifierContainer(Context context) {
        this(context, null);
    }

    public MagnifierContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Paint getMPaint() {
        return mPaint;
    }

    public Paint getMPaintShadow() {
        return mPaintShadow;
    }

    public Path getMPath() {
        return mPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getMoveX() {
        return moveX;
    }

    public float getMoveY() {
        return moveY;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public float getScaleValue() {
        return scaleValue;
    }

    /** New magnifier content; x and y of -1 hide it. */
    public void update(Bitmap bitmap, float x, float y, int offsetY, float scaleValue) {
        this.bitmap = bitmap;
        this.moveX = x;
        this.moveY = y;
        this.offsetY = offsetY;
        this.scaleValue = scaleValue;
        invalidate();
    }

    /** Draws the bitmap centred above the touch point. */
    public void drawMagnifier(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || moveX == -1 || moveY == -1) {
            return;
        }
        canvas.drawBitmap(bitmap, moveX - bitmap.getWidth() / 2f, moveY - bitmap.getHeight() + offsetY, mPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawMagnifier(canvas);
    }
}
