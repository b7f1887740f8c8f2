package layout;

/**
 * The scaled size of the visible part of a cell range: its width and height, the part of each
 * that lies before the anchor (or beyond a frozen pane), and whether the range sits in frozen
 * columns or rows.
 */
public final class VisibleArea {
    public float width;
    public float height;
    public float leadingWidth;
    public float leadingHeight;
    public boolean columnsFrozen;
    public boolean rowsFrozen;
}
