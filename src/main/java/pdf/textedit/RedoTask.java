package pdf.textedit;

import com.google.android.spw.wp.control.PrintWord;

import undo.EditOperation;

/**
 * A redo step that PrintWord runs on the main looper after the undo/redo stacks have been
 * published. Kind 2 applies a paragraph's special (first-line or hanging) indent again.
 */
public final class RedoTask implements Runnable {
    public final int kind;
    public final PrintWord word;
    public final EditOperation operation;

    public RedoTask(int kind, PrintWord word, EditOperation operation) {
        this.kind = kind;
        this.word = word;
        this.operation = operation;
    }

    @Override
    public void run() {
        if (kind == 2) {
            word.handleParagraphSpecialIndent(operation, false);
        } else {
            throw new IllegalArgumentException("RedoTask: no step for kind " + kind);
        }
    }
}
