package common;

import com.google.android.spw.wp.control.PrintWord;

import undo.EditOperation;

/**
 * The follow-up of a redo in PrintWord, posted to its handler. Kind 18 brings the text the redo
 * changed back into view with its selection.
 */
public final class PostRunnable implements Runnable {
    public final int kind;
    public final PrintWord word;
    public final EditOperation operation;

    public PostRunnable(int kind, PrintWord word, EditOperation operation) {
        this.kind = kind;
        this.word = word;
        this.operation = operation;
    }

    @Override
    public void run() {
        if (kind == 18) {
            word.focusSelectionForUndoRedo(operation, false, "PostRunnable");
        } else {
            throw new IllegalArgumentException("PostRunnable: no step for kind " + kind);
        }
    }
}
