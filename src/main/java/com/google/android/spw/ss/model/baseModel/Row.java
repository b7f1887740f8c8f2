package com.google.android.spw.ss.model.baseModel;

/** One row of a sheet: its height in pixels and whether it is hidden. */
public final class Row {
    public float height;
    public boolean hidden;

    public Row(float height, boolean hidden) {
        this.height = height;
        this.hidden = hidden;
    }

    /** A hidden row, or one of no height, is not drawn. */
    public boolean isHidden() {
        return hidden || height <= 0;
    }
}
