/*
 * Applies a style change from a SelectInfo to the selected text block in adjust mode, records the
 * undo steps it created, and queues UI refreshes. run first drops the request unless the core,
 * page, block, SelectInfo and ADJUST_TEXT_BLOCK mode still match the controller's current state.
 * It reads the native undo count before and after the style call, and the difference sets how many
 * edit actions are recorded. Work for the UI thread goes through controller.handler as posted
 * runnables. refreshPageView and refreshBlock are called directly from the task's own thread.
 */
package pdf.textedit;

import app.tasks2.DispatchRunnable;
import app.tools.click.LayoutRunnable;
import editrecord.EditActionType;
import lib.zj.pdfeditor.ZjPDFCore;
import app.logging.Logger2;

/**
 * 改变文本块样式任务，在后台线程执行样式修改操作
 */
public final class ChangeBlockStyleTask extends TimedTask {
    /**
     * The task only reads and checks this controller's state; the core, page index, selection,
     * mode and handler all come from it.
     */
    public final PdfTextEditorHelper controller;
    public final int pageIndex;
    public final BlockEntity block;
    /**
     * Compared by identity with controller.rangeSelectInfo; the native style call takes its style
     * values from this object.
     */
    public final ZjPDFCore.SelectInfo selectInfo;
    /**
     * Picks which native save call runs and which EditActionType is recorded. It is also passed to
     * refreshBlock and to one of the posted runnables.
     */
    public final SelectionCallback callback;

    public ChangeBlockStyleTask(PdfTextEditorHelper controller, int pageIndex, BlockEntity block, ZjPDFCore.SelectInfo selectInfo, SelectionCallback callback) {
        this.controller = controller;
        this.pageIndex = pageIndex;
        this.block = block;
        this.selectInfo = selectInfo;
        this.callback = callback;
    }

    @Override
    public int getPriority() {
        // The tasks shown return 100 (init), 97 (insert and delete char), 90 (style and block
        // delete) and 80 (delete selected text).
        return 90;
    }

    @Override
    public void run() {
        // This task belongs to ADJUST_TEXT_BLOCK mode. The SelectInfo must be the same instance as
        // controller.rangeSelectInfo, and the block the same instance as the selected block.
        // Anything else means the request is stale.
        if (controller.core == null
                || pageIndex != controller.pageIndex
                || !PdfTextEditorHelper.isPageIndexValid(controller, pageIndex)
                || block != controller.selectedBlock
                || selectInfo != controller.rangeSelectInfo
                ||  controller.mode != EditMode.ADJUST_TEXT_BLOCK) {
            // A stale request leaves without any native call, record or posted refresh.
            return;
        }
        //调用native修改样式
        int startUndoCount = controller.core.editorCanUndo();
        // CHANGE_TEXT_SIZE uses the exact-size save and AUTO_APPLY_FONT the direct save. Every
        // other callback uses the ordinary save.
        if (callback == SelectionCallback.CHANGE_TEXT_SIZE) {
            //调整文本块字体大小
            controller.core.editorSelectSetFontStyleExactAndSave(pageIndex, selectInfo);
        } else if (callback == SelectionCallback.AUTO_APPLY_FONT) {
            //自动应用字体样式
            controller.core.editorSelectSetFontStyleAndDirectSave(pageIndex, selectInfo);
        } else {
            controller.core.editorSelectSetFontStyleAndSave(pageIndex, selectInfo);
        }
        EditActionType styleType = EditActionType.UNKNOWN;
        // Works by the callback's ordinal position. Ordinals 0 to 3 map to strikethrough, bold,
        // italic and underline; 4 to 6 map to size; 7 to colour; 8 to 10 to font family. Any other
        // ordinal stays UNKNOWN and is still recorded. Reordering SelectionCallback's constants
        // changes this mapping.
        switch (callback.ordinal()) {
            case 0:
                // 删除线
                styleType = EditActionType.TEXT_STRIKETHROUGH;
                break;
            case 1:
                // 加粗
                styleType = EditActionType.TEXT_BOLD;
                break;
            case 2:
                // 倾斜
                styleType = EditActionType.TEXT_ITALIC;
                break;
            case 3:
                // 下划线
                styleType = EditActionType.TEXT_UNDERLINE;
                break;
            case 4:
            case 5:
            case 6:
                // 字体大小
                styleType = EditActionType.TEXT_SIZE;
                break;
            case 7:
                // 文本颜色
                styleType = EditActionType.TEXT_COLOR;
                break;
            case 8:
            case 9:
            case 10:
                // 字体
                styleType = EditActionType.TEXT_FONT_FAMILY;
                break;
            default:
                break;
        }

        int endUndoCount = controller.core.editorCanUndo();
        // For example, start 5 and end 7 give 2, so two actions are recorded; zero or less records
        // nothing.
        int changeCount = endUndoCount - startUndoCount;
        StringBuilder builder = new StringBuilder();
        builder.append("editTextRecord: ")
                .append("change selectTextStyle: ")
                .append(styleType)
                .append(" page:")
                .append(pageIndex)
                .append(" startUndoCount:")
                .append(startUndoCount)
                .append(" endUndoCount:")
                .append(endUndoCount)
                .append(" changeCount:")
                .append(changeCount);
        Logger2.log(builder.toString());

        if (changeCount > 0) {
            float targetSize;
            int targetColor;
            if (callback == SelectionCallback.CHANGE_FONT_EXIST
            || callback == SelectionCallback.CHANGE_FONT_DOWNLOAD) {
                // The font-changed flag is set on the shared SelectInfo only for the two
                // font-change callbacks, and only when the undo count grew.
                selectInfo.tempSaveFontChanged = true;
            }
            // One record is written per new undo step, each tagged with the same styleType.
            for (int i = 0; i < changeCount; i++) {
                Object recordRst = controller.core.recordEditorTextOrImageAction(pageIndex, styleType);
                if (recordRst != null) {
                    if (callback == SelectionCallback.CHANGE_TEXT_SIZE) {
                        targetSize = selectInfo.targetSize;
                    } else if (callback == SelectionCallback.INCREASE_SIZE
                            || callback == SelectionCallback.REDUCE_SIZE) {
                        ZjPDFCore.SelectInfo info = controller.core.editorGetSelectInfo();
                        if (info == null) {
                            targetSize = selectInfo.maxSize;
                        }
                    } else if (callback == SelectionCallback.CHANGE_COLOR) {
                        targetColor = selectInfo.tempSaveColor;
                    }
                }
            }
        }

        // Both runnables run later on the handler's thread, while this method goes on to refresh
        // the page view and the block.
        controller.handler.post(new DispatchRunnable(controller.pageView, 11));
        controller.handler.post(new app.dispatch.DispatchRunnable(27, this, callback));

        PdfTextEditorHelper.refreshPageView(controller);

        // 刷新样式信息
        controller.refreshBlock(block.index, callback);
        controller.handler.post(new LayoutRunnable(controller.pageView, 13));
    }
}
