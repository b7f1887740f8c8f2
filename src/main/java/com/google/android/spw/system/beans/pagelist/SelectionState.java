package com.google.android.spw.system.beans.pagelist;

/**
 * The Word page list's text selection: the selected model range (start to end, -1 when none),
 * whether the next tap only clears it (pendingClear) and whether the caret menu offers paste
 * instead of copy and cut (pasteMode).
 */
public final class SelectionState {
    public long start = -1;
    public long end = -1;
    public boolean pendingClear;
    public boolean pasteMode;

    public boolean hasSelection() {
        return start >= 0 && end > start;
    }
}
