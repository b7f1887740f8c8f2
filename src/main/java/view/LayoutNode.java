package view;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.android.spw.java.awt.Rectangle;

import model.DocumentNode;

/**
 * A view of the Word layout (page, paragraph, line, leaf): its box relative to its parent, the
 * span [startOffset, endOffset) of the document it shows, the model node it was laid out from,
 * and its children as a chain from firstChild through nextSibling.
 */
public abstract class LayoutNode {

    public int x;
    public int y;
    public int width;
    public int height;
    public int leftInset;
    public int topInset;
    public int rightInset;
    public int bottomInset;
    public long startOffset;
    public long endOffset;
    public DocumentNode element;
    public LayoutNode parent;
    public LayoutNode firstChild;
    public LayoutNode nextSibling;
    public LayoutNode previous;

    /** The kind of view (a line is 10, a text leaf 6). */
    public abstract short getType();

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The width for axis 0, else the height. */
    public int getSize(byte axis) {
        return axis == 0 ? width : height;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public DocumentNode getElement() {
        return element;
    }

    public LayoutNode getParentView() {
        return parent;
    }

    public LayoutNode getFirstChild() {
        return firstChild;
    }

    public LayoutNode getLastChild() {
        LayoutNode last = firstChild;
        while (last != null && last.nextSibling != null) {
            last = last.nextSibling;
        }
        return last;
    }

    public LayoutNode getPreviousView() {
        return previous;
    }

    /** The space this view keeps below itself, which the next paragraph's space before takes in. */
    public int getBottomMargin() {
        return 0;
    }

    public LayoutNode getNextSibling() {
        return nextSibling;
    }

    /** The last view of the chain below this one's last child, or this view when it has none. */
    public LayoutNode getLastLeaf() {
        LayoutNode child = firstChild;
        if (child == null) {
            return this;
        }
        while (child.nextSibling != null) {
            child = child.nextSibling;
        }
        return child.getLastLeaf();
    }

    /** Appends child as the last child. */
    public void addChild(LayoutNode child) {
        child.parent = this;
        child.nextSibling = null;
        if (firstChild == null) {
            firstChild = child;
            child.previous = null;
            return;
        }
        LayoutNode last = firstChild;
        while (last.nextSibling != null) {
            last = last.nextSibling;
        }
        last.nextSibling = child;
        child.previous = last;
    }

    public void removeChild(LayoutNode child) {
        if (child.previous != null) {
            child.previous.nextSibling = child.nextSibling;
        } else if (firstChild == child) {
            firstChild = child.nextSibling;
        }
        if (child.nextSibling != null) {
            child.nextSibling.previous = child.previous;
        }
        child.parent = null;
        child.nextSibling = null;
        child.previous = null;
    }

    /** The child holding offset (at its end when after), or null. */
    protected LayoutNode childHolding(long offset, boolean after) {
        for (LayoutNode child = firstChild; child != null; child = child.nextSibling) {
            if (offset >= child.startOffset && (offset < child.endOffset || after && offset == child.endOffset)) {
                return child;
            }
        }
        return null;
    }

    /** The view of the given type below this one that holds offset, or null. */
    public LayoutNode getView(long offset, int type, boolean after) {
        LayoutNode child = childHolding(offset, after);
        while (child != null && child.getType() != type) {
            child = child.childHolding(offset, after);
        }
        return child;
    }

    /** The box of the character at pos, in this view's parent's coordinates. */
    public Rectangle modelToView(long pos, Rectangle rect, boolean after) {
        LayoutNode child = childHolding(pos, after);
        if (child != null) {
            child.modelToView(pos, rect, after);
        } else {
            rect.x = 0;
            rect.y = 0;
            rect.width = 0;
            rect.height = height;
        }
        rect.x += x;
        rect.y += y;
        return rect;
    }

    /** The document offset at the point (x, y) of this view's parent's coordinates. */
    public long viewToModel(int x, int y, boolean after) {
        int px = x - this.x;
        int py = y - this.y;
        for (LayoutNode child = firstChild; child != null; child = child.nextSibling) {
            if (py >= child.y && py < child.y + child.height && px >= child.x && px < child.x + child.width) {
                return child.viewToModel(px, py, after);
            }
        }
        return startOffset;
    }

    /** The document offset a tap at (x, y) puts the caret at. */
    public long viewToModelOnClick(int x, int y) {
        return viewToModel(x, y, false);
    }

    /** Whether the view, drawn at (dx, dy) with zoom, reaches into paintArea. */
    public boolean shouldDraw(Rect paintArea, int dx, int dy, float zoom) {
        int left = dx + (int) (x * zoom);
        int top = dy + (int) (y * zoom);
        return paintArea.intersects(left, top, left + (int) (width * zoom), top + (int) (height * zoom));
    }

    /** Draws the children with this view's origin at (dx, dy) scaled by zoom. */
    public void draw(Canvas canvas, int dx, int dy, float zoom) {
        int left = dx + (int) (x * zoom);
        int top = dy + (int) (y * zoom);
        for (LayoutNode child = firstChild; child != null; child = child.nextSibling) {
            child.draw(canvas, left, top, zoom);
        }
    }

    /** Releases the children and this view's links. */
    public void dispose() {
        LayoutNode child = firstChild;
        while (child != null) {
            LayoutNode next = child.nextSibling;
            child.dispose();
            child = next;
        }
        firstChild = null;
        parent = null;
        nextSibling = null;
        previous = null;
        element = null;
    }
}
