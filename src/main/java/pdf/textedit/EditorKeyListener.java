/*
 * Watches delete-key presses in the text editor and tells the editor's empty-delete listener when
 * delete is pressed on text that was already empty.
 */
package pdf.textedit;

import android.view.KeyEvent;
import android.view.View;

import lib.zj.editor.EditorView;
import lib.zj.pdfeditor.PageEmptyDeleteListener;

public final class EditorKeyListener implements View.OnKeyListener {
    public final EditorView editor;

    public EditorKeyListener(EditorView editorView) {
        this.editor = editorView;
    }

    // KEYCODE_DEL: remember on key down whether the text was empty, notify the listener on key up.
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (this.editor.emptyDeleteEnabled && keyCode == 67) {
            switch (event.getAction()) {
                case 0:
                    CharSequence text = this.editor.getText();
                    // Emptiness is sampled on key down, before the delete takes effect, so a
                    // delete that just empties the text does not report.
                    this.editor.emptyOnKeyDown = text == null || text.length() == 0;
                    break;
                case 1:
                    if (this.editor.emptyOnKeyDown && this.editor.emptyDeleteListener != null) {
                        ((PageEmptyDeleteListener) this.editor.emptyDeleteListener).onEmptyDelete();
                        break;
                    }
            }
        }
        // Returning false leaves the key event unconsumed, so the view still handles the delete
        // normally.
        return false;
    }
}
