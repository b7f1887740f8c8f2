package editstate;

/**
 * Told by ZjPDFCore when the text and image edit history changes, with whether an undo and a
 * redo are possible now.
 */
public interface StateListener {
    void onStateChanged(boolean canUndo, boolean canRedo);
}
