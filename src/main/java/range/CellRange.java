package range;

/** A block of cells, first and last row and column included. */
public final class CellRange {
    public int firstRow;
    public int lastRow;
    public int firstColumn;
    public int lastColumn;
}
