package app.view;

/**
 * The page geometry the Word layouter works with: the page size and margins of the current
 * section, the header and footer distances, the column being filled and the font scale (-1 while
 * headers, footers and notes are laid out at their own size).
 */
public final class LayoutContext2 {

    public int pageWidth;
    public int pageHeight;
    public int leftMargin;
    public int rightMargin;
    public int topMargin;
    public int bottomMargin;
    /** Distance from the page top to the header. */
    public int headerMargin;
    /** Distance from the page bottom to the footer. */
    public int footerMargin;
    /** Space kept between the header and the body text. */
    public int headerSpacing;
    public int columnIndex;
    public int columnWidth;
    public float fontScale = -1.0f;
    /** How far the text frames of a header are moved down beyond their place; 0 unless set. */
    public int extraY;
}
