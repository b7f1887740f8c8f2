package lib.zj.pdfeditor;

import android.graphics.RectF;

/**
 * A selected line of text on a reader page: its box in page units.
 */
public class TextLine extends RectF {
    public TextLine(RectF bounds) {
        super(bounds);
    }
}
