package editing;

import app.misc.CursorState;

/**
 * An observer of the editor's caret state: told each time the shared {@link CursorState}
 * changes, so that it can read the caret offset and the undo and redo flags again.
 */
public interface AdChoices {
    void onCursorStateChanged(CursorState state);
}
