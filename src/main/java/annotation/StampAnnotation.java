package annotation;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A signature placed on a PDF page and not yet written into it: its picture, the page rect its
 * centre sits in (page units), its scale and its rotation in degrees.
 */
public final class StampAnnotation {
    public final Bitmap bitmap;
    public final RectF rect;
    public final float scale;
    public final int rotation;

    public StampAnnotation(Bitmap bitmap, RectF rect, float scale, int rotation) {
        this.bitmap = bitmap;
        this.rect = rect;
        this.scale = scale;
        this.rotation = rotation;
    }
}
