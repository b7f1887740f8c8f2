/*
 * Sets up the native text editor for one page and loads its text blocks in the background. A stale
 * or invalid page returns at once. Otherwise it opens the editor handle, caches whether the page
 * is editable and collects the blocks using a gap limit of 4% of page width. The collected list is
 * assigned to controller.textBlocks only on the handler's thread, and a final runnable is posted
 * on every path past the guard.
 */
package pdf.textedit;

import java.util.ArrayList;

import app.tasks3.TaskRunnable;
import app.tools.click.LayoutRunnable;

/**
 * 初始化文本编辑任务，在后台线程执行初始化操作
 */
public final class InitTextEditTask extends TimedTask {
    public final PdfTextEditorHelper controller;
    public final int pageIndex;

    public InitTextEditTask(PdfTextEditorHelper controller, int pageIndex) {
        this.controller = controller;
        this.pageIndex = pageIndex;
    }

    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public void run() {
        // Unlike the edit tasks, a stale or invalid page also clears pageListener before
        // returning.
        if (controller.core == null
                || pageIndex != controller.pageIndex
                || !PdfTextEditorHelper.isPageIndexValid(controller, pageIndex)) {
            controller.pageListener = null;
            return;
        }

        // 准备异步更新的数据
        ArrayList<BlockEntity> newBlocks = new ArrayList<>();

        // 调用native方法初始化编辑句柄
        controller.core.initTextEditorHandle(pageIndex);
        // 缓存可编辑状态
        controller.autoSelectEnabled = controller.core.editorPageEditable(pageIndex);

        // 调用native方法获取文本块长度
        int blockLen = controller.core.editorGetBlockLen(pageIndex);
        // 按页面宽度比例计算间距阈值
        float pageWidth = controller.core.getPageSize(pageIndex).x;
        // For example, a 500-wide page gives a gap limit of 20.
        float maxGap = pageWidth * 0.04f;
        if (blockLen > 0) {
            // 在后台加载所有文本块数据
            PdfTextEditorHelper.collectBlocks(controller, blockLen, newBlocks, pageWidth, maxGap, pageIndex);
            // 在UI线程更新数据并刷新
            if (!newBlocks.isEmpty()) {
                // textBlocks is swapped on the handler's thread, so the list built here is not
                // seen there until this runnable runs.
                controller.handler.post(() -> {
                    controller.textBlocks = newBlocks;
                    controller.pageView.update();
                });
            }
        } else {
            // A page with no blocks takes this path instead of the list update.
            controller.handler.post(new LayoutRunnable(this, 12));
        }
        // Posted whether or not any blocks were found.
        controller.handler.post(new TaskRunnable(this, 13));
    }
}
