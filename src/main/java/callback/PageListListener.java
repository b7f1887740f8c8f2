package callback;

import undo.EditOperation;

/**
 * The Word control's state as the page list's editing side reads it: whether it is ready, whether
 * text is highlighted, the touch point, and the undo and redo counts after each edit.
 */
public interface PageListListener {

    boolean isReady();

    boolean isHighlighted();

    void refreshHighlight();

    void refreshStatus();

    void onTouchPoint(float scrollX, float scrollY);

    void onEditOperChange(int redoCount, int undoCount, EditOperation operation, boolean isUndo);
}
