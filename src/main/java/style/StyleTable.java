package style;

import java.util.ArrayList;
import java.util.List;

/** The border sets a document defines, found by the index its paragraphs give (attribute 4116). */
public class StyleTable {
    private final List<CellBorders> cellBorders = new ArrayList<>();

    /** Adds borders and returns the index paragraphs use for them. */
    public int addCellBorders(CellBorders borders) {
        cellBorders.add(borders);
        return cellBorders.size() - 1;
    }

    /** The border set at index, or null. */
    public CellBorders getCellBorders(int index) {
        return index >= 0 && index < cellBorders.size() ? cellBorders.get(index) : null;
    }
}
