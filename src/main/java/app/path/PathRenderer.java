package app.path;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.spw.system.ReaderControl;

import app.shape.ControlShape;

/**
 * Draws a path shape of a Word page. The model keeps no outline points for a path, so it is
 * drawn as its box: the border, when it has one, stroked at its zoomed width and turned by the
 * shape's rotation about the box's centre.
 */
public final class PathRenderer {

    private PathRenderer() {
    }

    /** pageIndex is the page the shape lies on; rect is its box on the canvas. */
    public static void render(Canvas canvas, ReaderControl control, int pageIndex, ControlShape shape, Rect rect, float zoom) {
        if (canvas == null || shape == null || rect == null || !shape.hasBorder() || shape.border.color == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(shape.border.width * zoom);
        paint.setColor(shape.border.color.argb);
        canvas.save();
        canvas.rotate(shape.getRotation(), rect.exactCenterX(), rect.exactCenterY());
        canvas.drawRect(rect, paint);
        canvas.restore();
    }
}
