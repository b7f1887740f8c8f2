package readerlistener;

/**
 * Told when what can be undone or redone in the reader changes.
 */
public interface OnUnReDoStateListener {
    void onUnReDoStateChanged(boolean canUndo, boolean canRedo);
}
