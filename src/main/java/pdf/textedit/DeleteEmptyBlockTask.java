/*
 * Deletes a text block from a page only if the editor core still reports it empty at run time,
 * then refreshes the page view. It runs as a TimedTask with priority 90.
 */
package pdf.textedit;

import android.util.Log;

public final class DeleteEmptyBlockTask extends TimedTask {
    public final PdfTextEditorHelper editor;
    public final int pageIndex;
    public final BlockEntity block;

    public DeleteEmptyBlockTask(PdfTextEditorHelper editor, int pageIndex, BlockEntity block) {
        this.editor = editor;
        this.pageIndex = pageIndex;
        this.block = block;
    }

    @Override
    public final int getPriority() {
        return 90;
    }

    @Override
    public final void run() {
        // A page mismatch drops the task only when both indices are non-negative. A negative
        // pageIndex passes this check but is dropped by the next one, so a mismatch gets through
        // only when editor.pageIndex is negative.
        if (editor.core == null || (pageIndex != editor.pageIndex && pageIndex >= 0 && editor.pageIndex >= 0) || block == null) {
            Log.e("TextEditorHelper", "drop delete empty text Block");
            return;
        }
        if (pageIndex < 0) {
            Log.e("TextEditorHelper", "drop delete empty text Block");
            return;
        }
        // Emptiness is checked again when the task runs, so a block that gained text after the
        // task was queued is kept.
        if (editor.core.editorIsEmptyBlock(pageIndex, block.index)) {
            editor.core.editorDeleteBlockAndSave(pageIndex, block.index);
            PdfTextEditorHelper.refreshPageView(editor);
        }
    }
}
