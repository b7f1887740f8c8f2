/*
 * Wraps an image annotation with its bounds and a selection flag for the editor.
 */
package pdf.textedit;

import android.graphics.RectF;

import lib.zj.pdfeditor.Annotation;

public final class ImageBlockEntity {
    public final Annotation annotation;
    public final RectF rectF;
    public boolean selected = false;

    public ImageBlockEntity(Annotation annotation) {
        this.annotation = annotation;
        // The bounds are copied from the annotation once; later changes to its edges are not
        // reflected here.
        this.rectF = new RectF(annotation.left, annotation.top, annotation.right, annotation.bottom);
    }

    @Override
    public final String toString() {
        return "ImageBlockEntity{annotation=" + this.annotation + ", rectF=" + this.rectF + ", isSelected=" + this.selected + '}';
    }
}
