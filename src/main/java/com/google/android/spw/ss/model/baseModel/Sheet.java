package com.google.android.spw.ss.model.baseModel;

import java.util.HashMap;
import java.util.HashSet;

import panes.PaneInfo;

/**
 * A worksheet as the sheet view draws it: its rows by index, the column widths in pixels
 * (defaultColumnWidth where none is set), the hidden columns and the frozen panes (null when
 * none), as the spreadsheet reader fills them.
 */
public final class Sheet {
    public float defaultColumnWidth = 72f;
    public final HashMap<Integer, Row> rows = new HashMap<>();
    public final HashMap<Integer, Float> columnWidths = new HashMap<>();
    public final HashSet<Integer> hiddenColumns = new HashSet<>();
    public PaneInfo paneInformation;
    /** The active cell's row and column. */
    public int activeCellRow;
    public int activeCellCol;

    /** The row at index, or null when the sheet has none there. */
    public Row getRow(int index) {
        return rows.get(index);
    }

    public boolean isColumnHidden(int column) {
        return hiddenColumns.contains(column);
    }

    public float getColumnPixelWidth(int column) {
        Float width = columnWidths.get(column);
        return width == null ? defaultColumnWidth : width;
    }

    public PaneInfo getPaneInformation() {
        return paneInformation;
    }

    /**
     * Drops the laid-out cell text the sheet keeps for drawing. This sheet keeps none (the view
     * lays text out as it draws), so there is nothing to release.
     */
    public void removeSTRoot() {
    }

    public void setActiveCellRowCol(int row, int col) {
        activeCellRow = row;
        activeCellCol = col;
    }
}
