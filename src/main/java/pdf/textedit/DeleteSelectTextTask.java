/*
 * Deletes the selected text inside the selected block and records the resulting undo steps as
 * TEXT_CONTENT actions. It runs only in SELECT_TEXT mode, with a non-empty selectedRects and with
 * the block still being the controller's selectedBlock. After the native delete it logs the before
 * and after undo counts and records the difference. It then posts a follow-up, caches whether the
 * block is now empty, refreshes the page view, posts another runnable and calls updateSelection.
 */
package pdf.textedit;

import app.dispatch6.DispatchTask;
import app.tasks2.DispatchRunnable;
import editrecord.EditActionType;
import app.logging.Logger2;

/**
 * 删除选中文本任务
 */
public final class DeleteSelectTextTask extends TimedTask {
    public final PdfTextEditorHelper controller;
    public final int pageIndex;
    public final BlockEntity block;

    public DeleteSelectTextTask(PdfTextEditorHelper controller, int pageIndex, BlockEntity block) {
        this.controller = controller;
        this.pageIndex = pageIndex;
        this.block = block;
    }

    @Override
    public int getPriority() {
        // 80 is the lowest priority among the tasks shown.
        return 80;
    }

    @Override
    public void run() {
        if (controller.core == null
                || pageIndex != controller.pageIndex
                || !PdfTextEditorHelper.isPageIndexValid(controller, pageIndex)
                || controller.mode != EditMode.SELECT_TEXT
                || controller.selectedRects.isEmpty()
                || block == null
                || block != controller.selectedBlock
                ) {
            return;
        }
        int startUndoCount = controller.core.editorCanUndo();
        // 调用native方法删除选中文本
        controller.core.editorDeleteSelectCharsAndSave(pageIndex);
        int endUndoCount = controller.core.editorCanUndo();
        // For example, a start of 2 and an end of 3 records one action; a delete that added no
        // undo step records none.
        int changeCount = endUndoCount - startUndoCount;
        StringBuilder str = new StringBuilder();
        str.append("editTextRecord: ")
        .append("deleteSelectText page:")
        .append(pageIndex)
        .append(" startUndoCount:")
        .append(startUndoCount)
        .append(" endUndoCount:")
        .append(endUndoCount)
        .append(" changeCount:")
        .append(changeCount);
        Logger2.log(str.toString());
        if (changeCount > 0) {
            for (int i = 0; i < changeCount; i++) {
                controller.core.recordEditorTextOrImageAction(pageIndex, EditActionType.TEXT_CONTENT);
            }
        }
        // This runnable is posted before the empty-block check below runs.
        controller.handler.post(new DispatchTask(this, 24));
        // 编辑操作后，更新文本块是否为空
        boolean isEmptyBlock = controller.core.editorIsEmptyBlock(pageIndex, block.index);
        // The emptiness is read from the core after the delete, so the cached flag reflects the
        // remaining text.
        block.emptyBlock = isEmptyBlock;

        PdfTextEditorHelper.refreshPageView(controller);
        controller.handler.post(new DispatchRunnable(this, 10));

        // 更新选择信息
        PdfTextEditorHelper.updateSelection(controller, pageIndex);
    }
}
