/*
 * Applies a style change to the text selected in SELECT_TEXT mode, records the undo steps it
 * created, and rebuilds the selection's handles. The guard matches the block style task but checks
 * against controller.selectInfo and SELECT_TEXT mode. After the native save and the recording, it
 * refreshes the view and the block, then reads the new select area and SelectInfo from the core.
 * The new SelectInfo is handed to the handler's thread, which assigns it to the controller and
 * notifies. Character rectangles at both ends of the selection are then located and posted with
 * the area.
 */
package pdf.textedit;

import android.graphics.PointF;
import android.graphics.RectF;

import app.dispatch6.DeferredAction;
import app.di.DispatchTask;
import app.tools.click.LayoutRunnable;
import editrecord.EditActionType;
import app.logging.Logger2;

import lib.zj.pdfeditor.ZjPDFCore;

/**
 * 设置选中文本样式任务，在后台线程执行样式修改操作
 */
public final class SetSelectTextStyleTask extends TimedTask {
    public final PdfTextEditorHelper controller;
    public final int pageIndex;
    public final BlockEntity block;
    /**
     * Compared by identity with controller.selectInfo. Once the posted update below replaces that
     * field, a task built with the old object fails the guard.
     */
    public final ZjPDFCore.SelectInfo selectInfo;
    public final SelectionCallback callback;

    public SetSelectTextStyleTask(PdfTextEditorHelper controller, int pageIndex, BlockEntity block, ZjPDFCore.SelectInfo selectInfo, SelectionCallback callback) {
        this.controller = controller;
        this.pageIndex = pageIndex;
        this.block = block;
        this.selectInfo = selectInfo;
        this.callback = callback;
    }

    @Override
    public int getPriority() {
        return 90;
    }

    @Override
    public void run() {
        // The same checks as the block style task, but against SELECT_TEXT mode and
        // controller.selectInfo rather than rangeSelectInfo.
        if (controller.core == null
                || pageIndex != controller.pageIndex
                || !PdfTextEditorHelper.isPageIndexValid(controller, pageIndex)
                || block != controller.selectedBlock
                || selectInfo != controller.selectInfo
                ||  controller.mode != EditMode.SELECT_TEXT) {
            return;
        }
        //调用native修改样式
        int startUndoCount = controller.core.editorCanUndo();
        // The three native save variants are chosen the same way as in the block style task.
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
        // Same mapping from ordinal to action type as ChangeBlockStyleTask: 0 to 3 cover the
        // single styles, 4 to 6 size, 7 colour and 8 to 10 font. Anything else stays UNKNOWN.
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
        // For example, undo counts of 4 then 5 give one recorded action of type styleType.
        int changeCount = endUndoCount - startUndoCount;
        StringBuilder builder = new StringBuilder();
        builder.append("editTextRecord: ")
                .append("setSelectTextStyle2: ")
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
                // Set only for the two font-change callbacks, and only when the style call added
                // undo steps.
                selectInfo.tempSaveFontChanged = true;
            }
            // One record is written per new undo step.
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

        PdfTextEditorHelper.refreshPageView(controller);
        controller.refreshBlock(block.index, callback);

        // 更新选择信息
        RectF[] areas = controller.core.editorGetSelectArea();
        ZjPDFCore.SelectInfo info = controller.core.editorGetSelectInfo();
        // A null SelectInfo leaves controller.selectInfo unchanged and sends no notice.
        if (info != null) {
            controller.handler.post(() -> {
                controller.selectInfo = info;
                controller.notifySelectInfo(callback);
            });
        }
        if (areas != null && areas.length > 0) {
            // The probe points sit at each end rectangle's vertical centre, moved inward by an
            // offset. With info, the offset is 10% of minSize, so a minSize of 12 gives 1.2.
            // Without info, it is half the width of the controller's current start or end handle
            // rectangle.
            float selectStartSize = (info == null ? controller.selectStartRect.width()/2f : info.minSize*0.1f);
            float selectendSize = (info == null ? controller.selectEndRect.width()/2f : 0.1f*info.minSize);
                    RectF charStartRect = controller.core.locateCharFromPoint(pageIndex,
                    new PointF(areas[0].left + selectStartSize,areas[0].centerY()), block.index);
            // The end probe is taken from the right edge of the last area rectangle, moved left by
            // its offset.
            RectF charEndRect = controller.core.locateCharFromPoint(pageIndex,
                    new PointF(areas[areas.length-1].right - selectendSize,areas[areas.length-1].centerY()), block.index);
            // The select areas and the two located character rectangles are posted together for
            // the handler's thread.
            controller.handler.post(new DispatchTask(5, controller, areas, charStartRect, charEndRect));
        }
        controller.handler.post(new LayoutRunnable(controller.pageView, 13));
        // Posted last, after the layout runnable, carrying this task and the callback.
        controller.handler.post(new DeferredAction(8, this, callback));
    }
}
