package lib.zj.pdfeditor;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A picture placed on a page, such as a signature: the page, the picture, the box around it on
 * the page and its turn in degrees.
 */
public class PageImageItem {
    public final int pageIndex;
    public final Bitmap bitmap;
    public final RectF rect;
    public final int rotation;

    public PageImageItem(int pageIndex, Bitmap bitmap, RectF rect, int rotation) {
        this.pageIndex = pageIndex;
        this.bitmap = bitmap;
        this.rect = rect;
        this.rotation = rotation;
    }
}
