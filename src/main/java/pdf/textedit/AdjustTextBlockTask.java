/*
 * Applies a new position and width to the selected text block on a page as a queued task, then
 * records undo entries and refreshes the view. run does nothing unless the helper still shows the
 * same page, is in block-adjust or add-text mode and has this block selected. It counts the core's
 * undo steps before and after the core call and records one resize action per new step. It then
 * refreshes the page and block, posts a layout pass and tells the listener.
 */
package pdf.textedit;

import android.graphics.RectF;

import editrecord.EditActionType;
import app.logging.Logger2;
import app.tools.click.LayoutRunnable;

public final class AdjustTextBlockTask extends TimedTask {
    public final RectF bounds;
    public final PdfTextEditorHelper helper;
    public final int index;
    public final int pageIndex;

    public AdjustTextBlockTask(PdfTextEditorHelper pdfTextEditorHelper, int pageIndex, int index, RectF rectF) {
        this.helper = pdfTextEditorHelper;
        this.pageIndex = pageIndex;
        this.index = index;
        this.bounds = rectF;
    }

    @Override
    public int getPriority() {
        return 90;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The guard drops an adjustment that was queued before the user changed page, mode or
        // selected block.
        if (this.helper.core != null && this.pageIndex == this.helper.pageIndex && PdfTextEditorHelper.isPageIndexValid(this.helper, this.pageIndex) && ((this.helper.mode == EditMode.ADJUST_TEXT_BLOCK || this.helper.mode == EditMode.ADD_TEXT) && this.helper.selectedBlock != null && this.helper.selectedBlock.index == this.index)) {
            int startUndoCount = this.helper.core.editorCanUndo();
            // Only left, top and right are passed; the bottom of bounds is not sent to the core.
            this.helper.core.editorAdjustBlockBoundsAndSave(this.pageIndex, this.index, this.bounds.left, this.bounds.top, this.bounds.right);
            int endUndoCount = this.helper.core.editorCanUndo();
            // Example: 3 undo steps before and 5 after give 2, so two TEXT_RESIZE actions are
            // recorded; zero or a drop records nothing.
            int changeCount = endUndoCount - startUndoCount;
            Logger2.log("editTextRecord: adjustTextBlock page:" + this.pageIndex + " startUndoCount:" + startUndoCount + " endUndoCount:" + endUndoCount + " changeCount:" + changeCount);
            if (changeCount > 0) {
                for (int i = 0; i < changeCount; i++) {
                    this.helper.core.recordEditorTextOrImageAction(this.pageIndex, EditActionType.TEXT_RESIZE);
                }
            }
            PdfTextEditorHelper.refreshPageView(this.helper);
            this.helper.refreshBlock(this.index, null);
            this.helper.handler.post(new LayoutRunnable(this.helper.pageView, 13));
            TextEditorCallbackProxy pageListener = this.helper.pageListener;
            if (pageListener != null) {
                pageListener.onTextBlockAdjusted();
            }
        }
    }
}
