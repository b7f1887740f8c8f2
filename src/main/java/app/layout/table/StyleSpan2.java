package app.layout.table;

import model.DocumentNode;
import model.ElementList;

/** A cell of a Word table: the paragraphs it holds. */
public class StyleSpan2 extends DocumentNode {

    public ElementList elements = new ElementList();

    @Override
    public String getText() {
        return text(elements);
    }

    /** The view type of a table cell. */
    @Override
    public short getType() {
        return 6;
    }

    /** The text of the nodes of list, one after the other. */
    static String text(ElementList list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size; i++) {
            text.append(list.get(i).getText());
        }
        return text.toString();
    }
}
