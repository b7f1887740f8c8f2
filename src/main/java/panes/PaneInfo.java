package panes;

/** Where a sheet's panes are frozen: the first scrolling row and column. */
public final class PaneInfo {
    public short rowSplit;
    public short columnSplit;

    public PaneInfo(short rowSplit, short columnSplit) {
        this.rowSplit = rowSplit;
        this.columnSplit = columnSplit;
    }
}
