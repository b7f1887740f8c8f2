/*
 * Selects a text block through the editor core, or extends the current selection to it when extend
 * is set. It posts the resulting rectangles to the editor, then reads the core's selection info
 * and posts that too. The callback is notified only if one is given. The task runs at priority 93
 * and is dropped without logging when the page is stale or invalid or the block is null.
 */
package pdf.textedit;

import android.graphics.RectF;

public final class SelectBlockTask extends TimedTask {
    public final PdfTextEditorHelper editor;
    public final int pageIndex;
    public final pdf.textedit.BlockEntity block;
    public final boolean extend;
    public final SelectionCallback callback;

    public SelectBlockTask(PdfTextEditorHelper editor, int pageIndex, pdf.textedit.BlockEntity block, boolean extend, SelectionCallback callback) {
        this.editor = editor;
        this.pageIndex = pageIndex;
        this.block = block;
        this.extend = extend;
        this.callback = callback;
    }

    @Override
    public final int getPriority() {
        return 93;
    }

    @Override
    public final void run() {
        if (editor.core == null || pageIndex != editor.pageIndex || !PdfTextEditorHelper.isPageIndexValid(editor, pageIndex) || block == null) {
            return;
        }
        // The core returns the selection as rectangles, which are handed to the editor on its
        // handler.
        final RectF[] selection = editor.core.editorSelectBlock(pageIndex, block.index, extend);
        editor.handler.post(new Runnable() {
            @Override
            public void run() {
                editor.setSelectionRects(selection);
            }
        });
        // Read after the select call so it describes the new selection. The two posts run in
        // order, so the rectangles are set before the info arrives.
        final lib.zj.pdfeditor.ZjPDFCore.SelectInfo selectInfo = editor.core.editorGetSelectInfo();
        editor.handler.post(new Runnable() {
            @Override
            public void run() {
                editor.selectInfo = selectInfo;
                // selectInfo is stored even without a callback; only the notification is skipped.
                if (callback != null) {
                    editor.notifySelectInfo(callback);
                }
            }
        });
    }
}
