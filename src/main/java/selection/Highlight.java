package selection;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.wp.control.Word;

import view.LayoutNode;

/**
 * The text selection of a Word view: the selected range [selectStart, selectEnd) (both -1 when
 * nothing is selected), the boxes of its two ends for the handles, and whether it is active
 * (being changed) and visible.
 */
public class Highlight {

    private static final Paint HIGHLIGHT_PAINT = new Paint();

    static {
        HIGHLIGHT_PAINT.setColor(0x553F8CFF);
    }

    private final Word word;
    private long selectStart = -1;
    private long selectEnd = -1;
    private final Rect startRect = new Rect();
    private final Rect endRect = new Rect();
    private boolean active;
    private boolean visible = true;

    public Highlight(Word word) {
        this.word = word;
    }

    public long getSelectStart() {
        return selectStart;
    }

    public void setSelectStart(long start) {
        selectStart = start;
    }

    public long getSelectEnd() {
        return selectEnd;
    }

    public void setSelectEnd(long end) {
        selectEnd = end;
    }

    public void setRange(long start, long end) {
        selectStart = Math.min(start, end);
        selectEnd = Math.max(start, end);
    }

    public boolean hasSelection() {
        return selectStart >= 0 && selectEnd > selectStart;
    }

    /** The selected text, or "" when nothing is selected. */
    public String getSelectText() {
        return hasSelection() ? word.getDocument().getText(selectStart, selectEnd) : "";
    }

    /** Drops the selection and its handle boxes. */
    public void clear() {
        selectStart = -1;
        selectEnd = -1;
        active = false;
        resetSelectRect();
    }

    /** Forgets the handle boxes, so that they are measured again when drawn. */
    public void resetSelectRect() {
        startRect.setEmpty();
        endRect.setEmpty();
    }

    /** The box of the selection's first character, in the layout's coordinates. */
    public Rect getStartRect() {
        if (startRect.isEmpty() && hasSelection()) {
            measure(selectStart, startRect);
        }
        return startRect;
    }

    /** The box of the selection's end, in the layout's coordinates. */
    public Rect getEndRect() {
        if (endRect.isEmpty() && hasSelection()) {
            measure(selectEnd, endRect);
        }
        return endRect;
    }

    private void measure(long offset, Rect rect) {
        Rectangle box = word.modelToView(offset, new Rectangle());
        rect.set(box.x, box.y, box.x + Math.max(1, box.width), box.y + box.height);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Whether the start handle is drawn: the selection is visible and not empty. */
    public boolean shouldDrawStart() {
        return visible && hasSelection();
    }

    public boolean shouldDrawEnd() {
        return visible && hasSelection();
    }

    /**
     * Covers the selected part of line (offsets lineStart to lineEnd), whose origin is at (dx, dy)
     * at zoom scale, with a see-through colour over its text.
     */
    public void drawHighlight(Canvas canvas, LayoutNode line, int dx, int dy, long lineStart, long lineEnd, float scale) {
        if (!visible || !hasSelection()) {
            return;
        }
        long from = Math.max(selectStart, lineStart);
        long to = Math.min(selectEnd, lineEnd);
        if (from >= to) {
            return;
        }
        int left = line.modelToView(from, new Rectangle(), false).x - line.x;
        int right = to >= lineEnd ? line.width : line.modelToView(to, new Rectangle(), false).x - line.x;
        canvas.drawRect(dx + left * scale, dy, dx + right * scale, dy + line.height * scale, HIGHLIGHT_PAINT);
    }

    /** Redraws the view after the selection changed. */
    public void refresh() {
        resetSelectRect();
        word.postInvalidate();
    }
}
