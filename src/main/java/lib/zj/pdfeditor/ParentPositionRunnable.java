package lib.zj.pdfeditor;

import android.view.ViewParent;

/**
 * Posted after a text block was made at (x, y) of a page: the page view's parent lays its pages
 * out again once the editor has placed the new block.
 */
public final class ParentPositionRunnable implements Runnable {
    private final ViewParent parent;
    public final float x;
    public final float y;

    public ParentPositionRunnable(ViewParent parent, float x, float y) {
        this.parent = parent;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        if (parent != null) {
            parent.requestLayout();
        }
    }
}
