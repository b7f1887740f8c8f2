package app.layer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.spw.system.ReaderControl;

/**
 * Content a page shape draws through a layer (a chart, for one): it is scaled to the page zoom and
 * drawn into the shape's box.
 */
public abstract class Layer {

    protected float scale = 1f;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /** Draws into the box at (left, top), width by height pixels. */
    public abstract void draw(Canvas canvas, ReaderControl control, int left, int top, int width, int height, Paint paint);
}
