package style;

/** The four sides of a paragraph or cell border; a null side is not drawn. */
public class CellBorders {
    private BorderStyle topBorder;
    private BorderStyle bottomBorder;
    private BorderStyle leftBorder;
    private BorderStyle rightBorder;

    public CellBorders(BorderStyle top, BorderStyle bottom, BorderStyle left, BorderStyle right) {
        topBorder = top;
        bottomBorder = bottom;
        leftBorder = left;
        rightBorder = right;
    }

    public BorderStyle getTopBorder() {
        return topBorder;
    }

    public BorderStyle getBottomBorder() {
        return bottomBorder;
    }

    public BorderStyle getLeftBorder() {
        return leftBorder;
    }

    public BorderStyle getRightBorder() {
        return rightBorder;
    }
}
