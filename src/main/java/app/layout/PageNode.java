package app.layout;

import java.util.ArrayList;

import view.LayoutNode;

/**
 * A page of the Word layout: its paragraphs as children, its header, footer and note views, its
 * margins and its page number.
 */
public class PageNode extends LayoutNode {

    public int pageNumber;
    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;
    /** Where the page's content starts, added to a touch point to find the offset under it. */
    public int baseX;
    public int baseY;
    public LayoutNode headerView;
    public LayoutNode footerView;
    public LayoutNode footnoteView;
    public LayoutNode endnoteView;
    /** The width of the page's text column, from the section it was laid out with. */
    public int columnWidth;
    /** The shapes placed off the text flow (not inline) that show on this page. */
    public final ArrayList<LayoutNode> floatingShapes = new ArrayList<>();

    @Override
    public short getType() {
        return 4;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public LayoutNode getHeader() {
        return headerView;
    }

    public LayoutNode getFooter() {
        return footerView;
    }

    /** The first view of the page's body. */
    public LayoutNode getChildView() {
        return firstChild;
    }

    public void appendChild(LayoutNode child) {
        addChild(child);
    }

    public void removeView(LayoutNode child) {
        removeChild(child);
    }

    /**
     * Takes every view out of the page's body, so that it can be laid out again under root; the
     * views are not disposed, as kept ones are put back, and the header, footer and notes stay.
     */
    public void removeAllChildViews(LayoutNode root) {
        while (firstChild != null) {
            removeChild(firstChild);
        }
        parent = root;
    }

    /** Puts shape among the page's floating shapes, once. */
    public void attachFloatingObject(LayoutNode shape) {
        if (!floatingShapes.contains(shape)) {
            floatingShapes.add(shape);
        }
    }

    /** Same as attachFloatingObject: the shape is kept once however often it is named. */
    public void registerFloatingObject(LayoutNode shape) {
        attachFloatingObject(shape);
    }

    public int getFloatingShapeCount() {
        return floatingShapes.size();
    }

    public void clearFloatingShapes() {
        floatingShapes.clear();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Empties the page (its views, header, footer and notes) so that it can be laid out again in
     * place, keeping its number and its place under root.
     */
    public void prepareRelayout(LayoutNode root) {
        LayoutNode child = firstChild;
        while (child != null) {
            LayoutNode next = child.nextSibling;
            removeChild(child);
            child.dispose();
            child = next;
        }
        headerView = null;
        footerView = null;
        footnoteView = null;
        endnoteView = null;
        parent = root;
    }

    /** Whether the page holds no content yet. */
    public boolean isEmpty() {
        return firstChild == null;
    }

    /** The number of views without children (the leaves) on the page. */
    public int getValidLeafCount() {
        return countLeaves(firstChild);
    }

    private static int countLeaves(LayoutNode view) {
        int count = 0;
        for (; view != null; view = view.nextSibling) {
            count += view.firstChild == null ? 1 : countLeaves(view.firstChild);
        }
        return count;
    }

    /** Moves the page's span and every view on it by delta (after text before it changed). */
    public void shiftChildOffsets(long delta) {
        startOffset += delta;
        endOffset += delta;
        shift(firstChild, delta);
    }

    private static void shift(LayoutNode view, long delta) {
        for (; view != null; view = view.nextSibling) {
            view.startOffset += delta;
            view.endOffset += delta;
            shift(view.firstChild, delta);
        }
    }
}
