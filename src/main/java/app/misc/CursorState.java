package app.misc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import editing.AdChoices;

/**
 * The caret of the text editor, shared by the editor's views: the cursor offset (-1 when there is
 * no caret, as while a selection stands), the offset an edit wants the caret moved to, whether the
 * caret sits at the end of its container, and whether undo and redo are possible. Observers are
 * told when the state changes.
 */
public class CursorState {
    private static final CursorState INSTANCE = new CursorState();

    public long cursorOffset = -1L;
    public long targetOffset = -1L;
    public boolean atContainerEnd;
    public boolean canUndo;
    public boolean canRedo;
    public final List<AdChoices> observers = new CopyOnWriteArrayList<>();

    public static CursorState getInstance() {
        return INSTANCE;
    }

    /**
     * Moves the caret. Returns false when it already stands at the offset; otherwise the
     * observers are told when notify is set.
     */
    public boolean setOffset(long offset, boolean notify) {
        if (offset == cursorOffset) {
            return false;
        }
        cursorOffset = offset;
        if (notify) {
            refresh();
        }
        return true;
    }

    /** Drops the target offset and the container-end mark, which an edit has made stale. */
    public void invalidate() {
        targetOffset = -1L;
        atContainerEnd = false;
        refresh();
    }

    /** Tells the observers to read the state again. */
    public void refresh() {
        for (AdChoices observer : observers) {
            observer.onCursorStateChanged(this);
        }
    }

    /** Clears the caret after the text under it has gone; the undo and redo flags stay. */
    public void reset() {
        cursorOffset = -1L;
        targetOffset = -1L;
        atContainerEnd = false;
        refresh();
    }
}
