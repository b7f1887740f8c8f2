/*
 * Deletes one text block on a background task, records the undo steps this created as TEXT_DELETE
 * actions, and rebuilds the page's block list. The guard checks only the core, the page and a
 * non-null block. Unlike the other edit tasks, it does not compare the block with selectedBlock or
 * check the mode. After the delete it notifies pageListener, refreshes the page view and
 * re-collects blocks from the native core. It then posts either the new list or a separate
 * runnable for the case where no blocks remain.
 */
package pdf.textedit;

import java.util.ArrayList;

import app.debug.click.DeferredActionRunnable;
import app.tools.click.LayoutRunnable;
import editrecord.EditActionType;

/**
 * 删除文本块任务，在后台线程执行删除操作
 */
public final class DeleteBlockTask extends TimedTask {
    public final PdfTextEditorHelper controller;
    public final int pageIndex;
    public final BlockEntity block;

    public DeleteBlockTask(PdfTextEditorHelper controller, int pageIndex, BlockEntity block) {
        this.controller = controller;
        this.pageIndex = pageIndex;
        this.block = block;
    }

    /** The editor the task works for, under the name the posted results use. */
    public PdfTextEditorHelper getEditor() {
        return controller;
    }

    @Override
    public int getPriority() {
        return 90;
    }

    @Override
    public void run() {
        if (controller.core == null
                || pageIndex != controller.pageIndex
                || !PdfTextEditorHelper.isPageIndexValid(controller, pageIndex)
                || block == null) {
            return;
        }
        int startUndoCount = controller.core.editorCanUndo();
        // 调用native方法删除文本块
        controller.core.editorDeleteBlockAndSave(pageIndex, block.index);

        //保存当前文档操作记录
        int endUndoCount = controller.core.editorCanUndo();
        // The difference is the number of undo steps the delete added; for example, 3 before and 4
        // after records one TEXT_DELETE.
        int changeCount = endUndoCount - startUndoCount;
        if (changeCount > 0) {
            for (int i = 0; i < changeCount; i++) {
                controller.core.recordEditorTextOrImageAction(pageIndex, EditActionType.TEXT_DELETE);
            }
        }

        if (controller.pageListener != null) {
            // The listener is optional; with no listener set, the align-change notice is skipped.
            controller.pageListener.onAlignChanged(pageIndex);
        }

        PdfTextEditorHelper.refreshPageView(controller);
        controller.handler.post(new LayoutRunnable(controller.pageView, 13));

        // 重新加载文本块信息
        ArrayList<BlockEntity> newBlocks = new ArrayList<>();
        int blockLen = controller.core.editorGetBlockLen(pageIndex);
        float pageWidth = controller.core.getPageSize(pageIndex).x;
        // The gap limit is 4% of page width, so a 600-wide page gives 24. It goes to collectBlocks
        // together with the width.
        float maxGap = pageWidth * 0.04F;
        if (blockLen > 0) {
            PdfTextEditorHelper.collectBlocks(controller, blockLen, newBlocks, pageWidth, maxGap, pageIndex);
            // If collectBlocks returns nothing even though blockLen is positive, no reload
            // runnable is posted.
            if (!newBlocks.isEmpty()) {
                controller.handler.post(new DeferredActionRunnable(25, this, newBlocks));
            }
        } else {
            // When the page has no blocks left, a different runnable is posted instead of an empty
            // list.
            controller.handler.post(new com.facebook.appevents.f_2(this, 16));
        }
    }
}
