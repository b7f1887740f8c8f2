/*
 * Pastes rows of code points into the active text block when the editor is in EDIT_TEXT or
 * SELECT_TEXT mode. In SELECT_TEXT mode it first deletes the selected characters, so the paste
 * replaces them. After input it saves the content, records one history action, refreshes the page,
 * and posts the layout or selection update for the current mode before updating the selection.
 */
package pdf.textedit;

import android.util.Log;

import editrecord.EditorActionType;

public final class PasteTextTask extends TimedTask {
    public final PdfTextEditorHelper editor;
    public final int pageIndex;
    public final int[][] cells;

    public PasteTextTask(PdfTextEditorHelper editor, int pageIndex, int[][] cells, BlockEntity blockEntity) {
        this.editor = editor;
        this.pageIndex = pageIndex;
        this.cells = cells;
    }

    @Override
    public final int getPriority() {
        return 97;
    }

    @Override
    public final void run() {
        if (editor.core == null || pageIndex < 0 || pageIndex != editor.pageIndex || !(editor.mode == EditMode.EDIT_TEXT || editor.mode == EditMode.SELECT_TEXT)) {
            Log.e("TextEditorHelper", "drop pasteText page:" + editor.pageIndex);
            return;
        }
        // An empty paste makes no change, so nothing is saved or recorded.
        if (cells.length == 0) {
            return;
        }
        if (editor.mode == EditMode.SELECT_TEXT) {
            editor.core.editorDeleteSelectChars(pageIndex);
        }
        // Each row is one line of code points; rows are joined by new lines
        for (int i = 0; i < cells.length; i++) {
            int[] ucs2Code = cells[i];
            // A null or empty row inputs nothing but still ends in a newline, unless it is the
            // last row. For example, rows {a}, {}, {b} give a, a blank line, then b.
            if (ucs2Code != null && ucs2Code.length != 0) {
                editor.core.editorInputUcs(pageIndex, ucs2Code);
            }
            if (i != cells.length - 1) {
                editor.core.editorNewline(pageIndex);
            }
        }
        // The whole paste is saved once, after all rows and newlines have been entered.
        editor.core.editorSaveContent(pageIndex);
        // The mode was EDIT_TEXT or SELECT_TEXT on entry, so FORM_INSERT_TEXT is recorded only if
        // the mode changed to ADD_TEXT while the paste ran.
        if (editor.mode == EditMode.ADD_TEXT) {
            editor.core.recordEditorTextOrImageAction(pageIndex, EditorActionType.FORM_INSERT_TEXT);
        } else {
            editor.core.recordEditorTextOrImageAction(pageIndex, EditorActionType.INSERT_EDITOR);
        }
        PdfTextEditorHelper.refreshPageView(editor);
        if (editor.mode == EditMode.EDIT_TEXT) {
            editor.handler.post(new Runnable() {
                @Override
                public void run() {
                    // In edit mode the pasted text can change the block's size, so the view is
                    // laid out again and the clip rectangle is updated on the handler.
                    editor.pageView.requestLayout();
                    editor.updateClipRect(false);
                }
            });
        }
        if (editor.mode == EditMode.SELECT_TEXT) {
            editor.handler.post(new Runnable() {
                @Override
                public void run() {
                    editor.updateSelectionRects();
                }
            });
        }
        PdfTextEditorHelper.updateSelection(editor, pageIndex);
    }
}
