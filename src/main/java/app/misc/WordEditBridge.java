package app.misc;

import undo.EditOperation;
import view.LayoutNode;
import wp.WPDocument;

/** A Word view that text edits work through: its document and its laid-out pages. */
public interface WordEditBridge {
    WPDocument getDocument();

    int getPageCount();

    /** The laid-out page at {@code index}, whose offsets tell which text it shows; null when absent. */
    LayoutNode getPage(int index);

    /** Keeps op on the view's undo stack. */
    void recordOperation(EditOperation op);

    /** Lays the page at index out again after its text changed. */
    void updatePage(int index);

    boolean canUndo();

    boolean canRedo();
}
