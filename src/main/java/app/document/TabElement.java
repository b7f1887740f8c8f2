package app.document;

import model.TextLeaf;

/**
 * A tab of a paragraph, leaf type 15. Line layout stores how wide the tab came out and the
 * leader (dots, dashes, line) drawn across it, 0 for none.
 */
public class TabElement extends TextLeaf {
    public int tabWidth;
    public int leader;

    public TabElement() {
        super("\t");
    }

    @Override
    public short getType() {
        return 15;
    }
}
