/*
 * Moves the selected text block on a page by an offset as a queued task, then records undo entries
 * and refreshes the view. run does nothing unless the helper still shows the same page, is in
 * block-adjust or add-text mode and has this block selected. It compares the core's undo count
 * before and after the move and records one move action per new step. It then refreshes the page
 * and block, posts a layout pass and notifies the listener.
 */
package pdf.textedit;

import editrecord.EditActionType;
import app.logging.Logger2;
import app.tools.click.LayoutRunnable;

public final class MoveTextTask extends TimedTask {
    public final PdfTextEditorHelper helper;

    public final float dx;

    public final float dy;
    public final int index;
    public final int pageIndex;

    public MoveTextTask(PdfTextEditorHelper pdfTextEditorHelper, int pageIndex, int index, float dx, float dy) {
        this.helper = pdfTextEditorHelper;
        this.pageIndex = pageIndex;
        this.index = index;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public int getPriority() {
        return 90;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The guard drops a move that was queued before the user changed page, mode or selected
        // block.
        if (this.helper.core != null && this.pageIndex == this.helper.pageIndex && PdfTextEditorHelper.isPageIndexValid(this.helper, this.pageIndex) && ((this.helper.mode == EditMode.ADJUST_TEXT_BLOCK || this.helper.mode == EditMode.ADD_TEXT) && this.helper.selectedBlock != null && this.helper.selectedBlock.index == this.index)) {
            int startUndoCount = this.helper.core.editorCanUndo();
            this.helper.core.editorTranslateBlockAndSave(this.pageIndex, this.index, this.dx, this.dy);
            int endUndoCount = this.helper.core.editorCanUndo();
            // Example: an undo count of 4 before and 5 after records one TEXT_MOVE; no change
            // records none.
            int changeCount = endUndoCount - startUndoCount;
            Logger2.log("editTextRecord: moveText page:" + this.pageIndex + " startUndoCount:" + startUndoCount + " endUndoCount:" + endUndoCount + " changeCount:" + changeCount);
            if (changeCount > 0) {
                for (int i = 0; i < changeCount; i++) {
                    this.helper.core.recordEditorTextOrImageAction(this.pageIndex, EditActionType.TEXT_MOVE);
                }
            }
            PdfTextEditorHelper.refreshPageView(this.helper);
            this.helper.refreshBlock(this.index, null);
            this.helper.handler.post(new LayoutRunnable(this.helper.pageView, 13));
            TextEditorCallbackProxy pageListener = this.helper.pageListener;
            if (pageListener != null) {
                pageListener.onTextMoved();
            }
        }
    }
}
