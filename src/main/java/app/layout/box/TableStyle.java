package app.layout.box;

/**
 * The cell settings a table layout works with: the current cell's width, margins, top padding
 * and vertical alignment (0 none), and the spacing, left padding, margins and flags that each
 * cell view takes over. A clone marked isCopy lays out a table nested in a cell.
 */
public final class TableStyle implements Cloneable {
    public boolean isCopy;
    public int cellWidth;
    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;
    public int paddingTop;
    public byte verticalAlign;
    public int lineSpacing;
    public int paddingLeft;
    public int marginLeft;
    public int marginTop;
    public boolean hasBreak;
    public boolean fixedHeight;
    public boolean wrapped;
    public boolean clipped;

    @Override
    public TableStyle clone() {
        try {
            return (TableStyle) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
