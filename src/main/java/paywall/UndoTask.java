package paywall;

import com.google.android.spw.wp.control.PrintWord;

import undo.EditOperation;

/**
 * The follow-up of an undo in PrintWord, posted to its handler. Kind 1 brings the text the undo
 * changed back into view with its selection.
 */
public final class UndoTask implements Runnable {
    public final int kind;
    public final PrintWord word;
    public final EditOperation operation;

    public UndoTask(int kind, PrintWord word, EditOperation operation) {
        this.kind = kind;
        this.word = word;
        this.operation = operation;
    }

    @Override
    public void run() {
        if (kind == 1) {
            word.focusSelectionForUndoRedo(operation, true, "UndoTask");
        } else {
            throw new IllegalArgumentException("UndoTask: no step for kind " + kind);
        }
    }
}
