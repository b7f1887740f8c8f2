package com.google.android.spw.ss.model.baseModel;

/** One cell of a sheet, by its row and column index. */
public final class Cell {
    public final int rowNumber;
    public final int colNumber;

    public Cell(int rowNumber, int colNumber) {
        this.rowNumber = rowNumber;
        this.colNumber = colNumber;
    }
}
