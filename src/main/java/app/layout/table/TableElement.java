package app.layout.table;

import model.DocumentNode;
import model.ElementList;

/** A table of a Word document: its rows in order, over the span of its cells' paragraphs. */
public class TableElement extends DocumentNode {

    public ElementList rows = new ElementList();

    @Override
    public String getText() {
        return StyleSpan2.text(rows);
    }

    @Override
    public short getType() {
        return 2;
    }
}
