package app.layout.table;

import model.DocumentNode;
import model.ElementList;

/** A row of a Word table: its cells in order. */
public class TableRow extends DocumentNode {

    public ElementList cells = new ElementList();

    @Override
    public String getText() {
        return StyleSpan2.text(cells);
    }

    /** The view type of a table row. */
    @Override
    public short getType() {
        return 5;
    }
}
