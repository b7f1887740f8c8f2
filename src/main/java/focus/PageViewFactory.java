package focus;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.wp.control.Word;

/**
 * Brings the selection of a Word view into sight: the page it lies on, the box of its start and
 * whether a jump waits for that page to be shown (app.edit.focus.ActionRunnable kind 1 does the jump).
 * scrollPending asks the next page render to scroll to it.
 */
public final class PageViewFactory {
    public final Word word;
    /** The box of the selection's start, relative to its page. */
    public final Rectangle rect = new Rectangle();
    /** The page of the selection, 0-based; -1 before a jump. */
    public int pageIndex = -1;
    /** A page change was asked for; the jump finishes once that page is shown. */
    public boolean pendingJump;
    public boolean scrollPending;

    public PageViewFactory(Word word) {
        this.word = word;
    }
}
