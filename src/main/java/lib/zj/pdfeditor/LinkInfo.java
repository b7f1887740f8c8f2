package lib.zj.pdfeditor;

import android.graphics.RectF;

/**
 * A link area of a page, in page units.
 */
public class LinkInfo {
    public final RectF rect;

    public LinkInfo(float left, float top, float right, float bottom) {
        this.rect = new RectF(left, top, right, bottom);
    }
}
