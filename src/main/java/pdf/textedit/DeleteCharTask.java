/*
 * Deletes text inside the selected block on a background task. In SELECT_TEXT mode it removes the
 * selected range; in EDIT_TEXT mode it deletes one character. The guard requires one of those two
 * modes and requires the block to be the controller's selectedBlock. Afterwards it records each
 * new undo step as TEXT_CONTENT, caches whether the block is now empty, and refreshes the page
 * view. Finally it posts a follow-up that depends on the mode and calls updateSelection.
 */
package pdf.textedit;

import app.dispatch6.DelayedRunnable;
import app.tools.click.LayoutRunnable;
import editrecord.EditActionType;

/**
 * 删除字符任务，在后台线程执行删除字符或选中文本的删除操作
 */
public final class DeleteCharTask extends TimedTask {
    public final PdfTextEditorHelper controller;
    public final int pageIndex;
    public final BlockEntity block;

    public DeleteCharTask(PdfTextEditorHelper controller, int pageIndex, BlockEntity block) {
        this.controller = controller;
        this.pageIndex = pageIndex;
        this.block = block;
    }

    @Override
    public int getPriority() {
        // Same priority as InsertTextTask; both are typing-driven edits.
        return 97;
    }

    @Override
    public void run() {
        if (controller.core == null
                || controller.pageIndex < 0
                || pageIndex != controller.pageIndex
                || !PdfTextEditorHelper.isPageIndexValid(controller, pageIndex)
                || (controller.mode != EditMode.EDIT_TEXT && controller.mode != EditMode.SELECT_TEXT)
                || block == null
                || block != controller.selectedBlock
                ) {
            // Any mismatch means the request is stale and nothing is changed.
            return;
        }

        int startUndoCount = controller.core.editorCanUndo();
        // Stays false only if neither mode branch ran, and then the runnable below is not posted.
        boolean deleted = false;

        // 如果有选中区域，先删除选中文本
        if (controller.mode == EditMode.SELECT_TEXT) {
            // 调用native方法删除选中文本
            controller.core.editorDeleteSelectCharsAndSave(pageIndex);
            deleted = true;
        }

        // 调用native方法删除字符
        if (controller.mode == EditMode.EDIT_TEXT) {
            controller.core.editorDeleteCharAndSave(pageIndex);
            deleted = true;
        }
        // This runnable is posted only after a native delete has actually run.
        if (deleted) {
            controller.handler.post(new com.facebook.internal.f_2(this, 8));
        }
        int endUndoCount = controller.core.editorCanUndo();
        int changeCount = endUndoCount - startUndoCount;
        if (changeCount > 0) {
            for (int i = 0; i < changeCount; i++) {
                // Every undo step the delete added is recorded as a content change.
                controller.core.recordEditorTextOrImageAction(pageIndex, EditActionType.TEXT_CONTENT);
            }
        }

        // 编辑操作后，更新文本块是否为空
        boolean isEmptyBlock = controller.core.editorIsEmptyBlock(pageIndex, block.index);
        // The flag is written onto the shared block object, so anything holding this block sees
        // the updated empty state.
        block.emptyBlock = isEmptyBlock;

        PdfTextEditorHelper.refreshPageView(controller);

        // 刷新选择信息
        if (controller.mode == EditMode.SELECT_TEXT) {
            controller.handler.post(new DelayedRunnable(this, 13));
        } else if (controller.mode == EditMode.EDIT_TEXT) {
            controller.handler.post(new LayoutRunnable(this, 14));
        }

        // 更新选择信息
        PdfTextEditorHelper.updateSelection(controller, pageIndex);
    }
}
