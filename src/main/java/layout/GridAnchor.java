package layout;

/** The cell of a sheet that a selection is anchored at. */
public final class GridAnchor {
    public int row;
    public int column;
}
