package app.misc;

import view.LayoutNode;
import wp.WPDocument;

/** A Word view that text edits work through: its document and its laid-out pages. */
public interface WordEditBridge {
    WPDocument getDocument();

    int getPageCount();

    /** The laid-out page at {@code index}, whose offsets tell which text it shows; null when absent. */
    LayoutNode getPage(int index);
}
