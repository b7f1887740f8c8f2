/*
 * Moves the text cursor to a position on the editor's current page. It copies the edit rectangle
 * into the visible rectangle on the task thread, then posts moveCursorTo to the editor's handler.
 * It runs at priority 94 and, unlike most tasks here, does not check whether the core exists.
 */
package pdf.textedit;

import android.util.Log;

public final class MoveCursorTask extends TimedTask {
    public final PdfTextEditorHelper editor;
    public final int pageIndex;
    public final int cursorPosition;

    public MoveCursorTask(PdfTextEditorHelper editor, int pageIndex, int cursorPosition) {
        this.editor = editor;
        this.pageIndex = pageIndex;
        this.cursorPosition = cursorPosition;
    }

    @Override
    public final int getPriority() {
        return 94;
    }

    @Override
    public final void run() {
        // A negative page or a page that is no longer current drops the move.
        if (pageIndex < 0 || pageIndex != editor.pageIndex) {
            Log.e("TextEditorHelper", "drop move cursor position page:" + editor.pageIndex);
            return;
        }
        // RectF.set copies the four values, so later changes to editRect do not affect
        // visibleRect.
        editor.visibleRect.set(editor.editRect);
        editor.handler.post(new Runnable() {
            @Override
            public void run() {
                editor.moveCursorTo(cursorPosition);
            }
        });
    }
}
