package readerlistener;

import editstate.StateListener;

/**
 * Told when what can be undone or redone in the reader changes; also hears the document core's
 * text and image edit history.
 */
public interface OnUnReDoStateListener extends StateListener {
    void onUnReDoStateChanged(boolean canUndo, boolean canRedo);

    @Override
    default void onStateChanged(boolean canUndo, boolean canRedo) {
        onUnReDoStateChanged(canUndo, canRedo);
    }
}
