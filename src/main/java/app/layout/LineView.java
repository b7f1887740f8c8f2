/*
 * Routes hit testing and position lookup inside one horizontal line to its children. Clicks and
 * view-to-model queries first turn the point into line-local coordinates, then pick a child by x
 * with findChildAt, then pass the child's offset through clampOffset. modelToView lets the child
 * that holds the position fill the rectangle, then shifts the rectangle by the line's own origin.
 */
package app.layout;

import android.graphics.Rect;

import com.google.android.spw.java.awt.Rectangle;

import view.LayoutNode;
import view.LayoutNode;

/**
 * 行节点：按 x 把命中与定位分派给子节点。
 */
public final class LineView extends LayoutNode {

    @Override public final short getType() { return 10; }

    /** 行节点直接参与渲染。 */
    @Override public final boolean shouldDraw(Rect paintArea, int dx, int dy, float zoom) { return true; }

    @Override
    public final long viewToModelOnClick(int x, int y) {
        // Child x values are relative to this line, so the point is made local before lookup. When
        // the line has no children the result is -1.
        int lx = x - this.x;
        int ly = y - this.y;
        LayoutNode child = findChildAt(lx);
        return child != null ? clampOffset(child.viewToModelOnClick(lx, ly), child) : -1;
    }

    @Override
    public final long viewToModel(int x, int y, boolean after) {
        int lx = x - this.x;
        int ly = y - this.y;
        LayoutNode child = findChildAt(lx);
        return child != null ? clampOffset(child.viewToModel(lx, ly, after), child) : -1;
    }

    /**
     * 把落在子节点末尾及之后的偏移收敛到末字符位置。
     */
    public static long clampOffset(long off, LayoutNode child) {
        // Negative offsets such as -1 (no hit) pass through unchanged. Example: a child spanning
        // [10,15) turns 15 or 20 into 14. An empty child range (end <= start) is never clamped.
        if (off >= 0) {
            long start = child.getStartOffset();
            long end = child.getEndOffset();
            if (end > start && off >= end) return end - 1;
        }
        return off;
    }

    @Override
    public final Rectangle modelToView(long pos, Rectangle alloc, boolean after) {
        LayoutNode child = getView(pos, 11, after);
        if (child != null) child.modelToView(pos, alloc, after);
        // If no child holds pos, alloc keeps the values it came in with and is only shifted here.
        alloc.x += x;
        alloc.y += y;
        return alloc;
    }

    /**
     * 找到宽度为正且包含 lx 的子节点；落在其左侧或子节点间隙时取最近的子节点，超出末尾时取最后一个宽度为正的子节点，都没有则取第一个。
     */
    public final LayoutNode findChildAt(int lx) {
        // Children whose width is zero or less are skipped. Example: children at x 0 and x 30,
        // each 20 wide, so the gap is 20..30. lx 24 lies 4 past the first child and 6 before the
        // second, so the first child wins. lx 26 picks the second child. An exact tie goes to the
        // right-hand child.
        LayoutNode c = firstChild;
        if (c == null) return null;
        LayoutNode clamped = null;
        for (; c != null; c = c.getNextSibling()) {
            int w = c.getSize((byte) 0);
            if (w <= 0) continue;
            int tx = c.getX();
            if (lx >= tx && lx < tx + w) return c;
            if (lx < tx) {
                if (clamped == null || tx - lx <= lx - (clamped.getX() + clamped.getSize((byte) 0))) return c;
                return clamped;
            }
            clamped = c;
        }
        // Reached when lx lies past every positive-width child. If no child had a positive width,
        // clamped is still null and the first child is returned.
        return clamped != null ? clamped : firstChild;
    }
}
