package model;

/**
 * A run of a paragraph: the smallest node, holding the text of its span with one set of
 * character attributes.
 */
public class LeafElement extends DocumentNode {

    public String text = "";

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public short getType() {
        return 0;
    }
}
