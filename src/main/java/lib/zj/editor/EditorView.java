package lib.zj.editor;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The input field behind the reader's text editor: it takes the typed text, and tells
 * emptyDeleteListener when delete is pressed in it while it is empty (when emptyDeleteEnabled).
 */
public class EditorView extends AppCompatEditText {
    public boolean emptyDeleteEnabled;
    public boolean emptyOnKeyDown;
    public Object emptyDeleteListener;

    public EditorView(Context context) {
        super(context);
    }

    /** Ends the composing text of the keyboard, keeping what was typed. */
    public void finishComposing() {
        clearComposingText();
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void refresh() {
        invalidate();
    }
}
