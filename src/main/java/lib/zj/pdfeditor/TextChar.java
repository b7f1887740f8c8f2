package lib.zj.pdfeditor;

import android.graphics.RectF;

/**
 * One character of a page's text with its box in page units.
 */
public class TextChar extends RectF {
    public char c;
    /** Set for a repeat of the character drawn over itself, so that it is read once. */
    public boolean isInvalid;

    public TextChar(float left, float top, float right, float bottom, char c) {
        super(left, top, right, bottom);
        this.c = c;
    }
}
