package pdf.textedit;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Drag state of the selected image in ADJUST_IMAGE mode: the eight handle rects around the image,
 * which of them (or the image itself) the touch went down on, and the matrix and rect the drag
 * builds. One shared instance, reached through Holder.
 */
public final class ImageAdjuster {
    public final Matrix matrix = new Matrix();
    public final RectF adjustedRect = new RectF();
    public final RectF topLeftRect = new RectF();
    public final RectF topRect = new RectF();
    public final RectF topRightRect = new RectF();
    public final RectF rightRect = new RectF();
    public final RectF bottomRightRect = new RectF();
    public final RectF bottomRect = new RectF();
    public final RectF bottomLeftRect = new RectF();
    public final RectF leftRect = new RectF();
    public boolean touched;
    public boolean topLeftTouched;
    public boolean topTouched;
    public boolean topRightTouched;
    public boolean rightTouched;
    public boolean bottomRightTouched;
    public boolean bottomTouched;
    public boolean bottomLeftTouched;
    public boolean leftTouched;

    /** Ends a drag: no handle is held, the matrix is identity and the adjusted rect empty. */
    public void reset() {
        touched = false;
        topLeftTouched = false;
        topTouched = false;
        topRightTouched = false;
        rightTouched = false;
        bottomRightTouched = false;
        bottomTouched = false;
        bottomLeftTouched = false;
        leftTouched = false;
        matrix.reset();
        adjustedRect.setEmpty();
    }

    /** Holds the shared instance. */
    public static final class Holder {
        public static final ImageAdjuster instance = new ImageAdjuster();
    }
}
