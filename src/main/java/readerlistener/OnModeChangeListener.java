package readerlistener;

/**
 * Told when the reader's mode changes (reading, editing, drawing ...), and why.
 */
public interface OnModeChangeListener {
    void onModeChanged(int mode, int reason);
}
