/*
 * Inserts a sequence of code points into the selected block, replacing the selection first when in
 * SELECT_TEXT mode. The loop interleaves three kinds of input. Newlines go to the native newline
 * call. 0xFFFFFFFF markers are counted as pending deletions in EDIT_TEXT mode. Other code points
 * are inserted one at a time. Pending deletions are applied just before the next insert or
 * newline, or after the loop ends. A single editorSaveContent call follows, and then the undo-step
 * records, the empty-block flag, the view refresh and updateSelection.
 */
package pdf.textedit;

import app.dispatch6.DispatchTask;
import app.tasks3.TaskRunnable;
import app.tools.click.LayoutRunnable;
import editrecord.EditActionType;
import lib.zj.pdfeditor.ZjPDFCore;
import app.logging.Logger2;

/**
 * 插入文本任务，在后台线程执行文本插入操作
 */
public final class InsertTextTask extends TimedTask {
    public final PdfTextEditorHelper controller;
    public final int pageIndex;
    public final BlockEntity block;
    /**
     * Code points to insert. '\n' starts a new line, and 0xFFFFFFFF (-1 as an int) marks one
     * deletion.
     */
    public final int[] chars;

    public InsertTextTask(PdfTextEditorHelper controller, int pageIndex, BlockEntity block, int[] chars) {
        this.controller = controller;
        this.pageIndex = pageIndex;
        this.block = block;
        this.chars = chars;
    }

    @Override
    public int getPriority() {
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
            return;
        }
        if (chars.length == 0) {
            // An empty array returns before any native call, so no save or record happens.
            return;
        }
        int startUndoCount = controller.core.editorCanUndo();
        // 如果有选中区域，先删除选中文本
        if (controller.mode == EditMode.SELECT_TEXT) {
            // 调用native方法删除选中文本
            controller.core.editorDeleteSelectChars(pageIndex);
            controller.handler.post(new TaskRunnable(this, 14));
        }
        controller.handler.post(new com.facebook.appevents.f_2(this, 17));
        // Counts consecutive deletion markers so they are applied in one deleteChars call. For
        // example, {'a', -1, -1, 'b'} inserts 'a', counts 2, then deletes 2 before inserting 'b'.
        int deleteCount = 0;
        for (int ch : chars) {
            if (ch == '\n') {
                // 换行符单独处理
                boolean deleted = PdfTextEditorHelper.deleteChars(controller, pageIndex, deleteCount);
                // The count is cleared only when deleteChars reports true, and then
                // controller.fontInfo is reapplied before more text goes in. On false, the count
                // carries forward.
                if (deleted) {
                    deleteCount = 0;
                    if (controller.fontInfo != null) {
                        controller.core.editorSetFont(controller.fontInfo);
                    }
                }
                controller.core.editorNewline(pageIndex);
                // For a right-aligned block, a space is inserted after each newline. ALIGN_NONE on
                // the block defers to the alignment the core reports.
                if (controller.core != null && controller.selectedBlock != null) {
                    int blockAlign = controller.selectedBlock.blockAlign;
                    if (blockAlign == ZjPDFCore.Alignment.ALIGN_NONE.getAlign()) {
                        blockAlign = controller.core.editorGetBlockAlignment(pageIndex, controller.selectedBlock.index);
                    }
                    if (blockAlign == ZjPDFCore.Alignment.ALIGN_RIGHT.getAlign()) {
                        controller.core.editorInsertChar(pageIndex, ' ');
                    }
                }
            } else if (ch == 0xFFFFFFFF && controller.mode == EditMode.EDIT_TEXT) {
                // 0xFFFFFFFF 表示删除字符
                deleteCount += 1;
            } else {
                // 普通文本字符：逐个插入
                boolean deleted = PdfTextEditorHelper.deleteChars(controller, pageIndex, deleteCount);
                if (deleted) {
                    deleteCount = 0;
                    if (controller.fontInfo != null) {
                        controller.core.editorSetFont(controller.fontInfo);
                    }
                }
                controller.core.editorInsertChar(pageIndex, ch);
            }
        }
        // Markers at the end of the input have no later character to flush them, so they are
        // applied here.
        if (deleteCount > 0) {
            // 处理剩余的删除字符
            PdfTextEditorHelper.deleteChars(controller, pageIndex, deleteCount);
        }

        // 保存修改
        controller.core.editorSaveContent(pageIndex);
        int endUndoCount = controller.core.editorCanUndo();
        int changeCount = endUndoCount - startUndoCount;
        StringBuilder builder = new StringBuilder();
        builder.append("editTextRecord: ")
                .append("insertText page:")
                .append(pageIndex)
                .append(" startUndoCount:")
                .append(startUndoCount)
                .append(" endUndoCount:")
                .append(endUndoCount)
                .append(" changeCount:")
                .append(changeCount);
        Logger2.log(builder.toString());

        if (changeCount > 0) {
            for (int i = 0; i < changeCount; i++) {
                controller.core.recordEditorTextOrImageAction(pageIndex, EditActionType.TEXT_CONTENT);
            }
        }

        // 编辑操作后，更新文本块是否为空
        boolean isEmptyBlock = controller.core.editorIsEmptyBlock(pageIndex, block.index);
        block.emptyBlock = isEmptyBlock;

        PdfTextEditorHelper.refreshPageView(controller);

        // 刷新选择信息
        if (controller.mode == EditMode.SELECT_TEXT) {
            // This extra runnable is posted only in SELECT_TEXT mode.
            controller.handler.post(new DispatchTask(this, 25));
        }
        controller.handler.post(new LayoutRunnable(controller.pageView, 13));

        // 更新选择信息
        PdfTextEditorHelper.updateSelection(controller, pageIndex);
    }
}
