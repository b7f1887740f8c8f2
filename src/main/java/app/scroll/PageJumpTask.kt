/*
 * Runnable that moves a viewer to a page, with kind choosing how target is cast and used. Kind 0
 * resets a scroll handle's zoom, scrolls its list to position + 1, moves the scroll bar and
 * schedules CheckRecordContinuation 200 ms later. Kinds 1 to 3 pass position to calls on A_2, m6_2
 * and I0_2.a_2. Any other kind treats target as a PDFReaderActivity and switches its reader view
 * to position after stopping rendering and scrolling.
 */
package app.scroll

import com.inmobi.media.A_2
import com.inmobi.media.G1_2
import com.inmobi.media.m6_2
import com.my.target.I0_2
import lib.zj.pdfeditor.PDFPageView
import lib.zj.pdfeditor.PDFReaderView
import lib.zj.pdfeditor.PageView
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter

/**
 * 页面跳转任务
 */
class PageJumpTask(
    val target: Any, val position: Int, val kind: Int
) : Runnable {
    /**
     * Always builds a kind-1 task.
     */
    constructor(position: Int, preview: G1_2) : this(preview, position, 1)

    override fun run() {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException if target does not match kind.
                val scrollHandle = target as WPSViewerScrollHandleInter
                // 1. 重置缩放
                val pageListView = scrollHandle.pageListView
                pageListView!!.setZoom(1f, true)

                // 2. 计算页码并跳转
                val targetPage = position + 1
                scrollHandle.pageListView?.finishPageScroll(targetPage)
                val totalPages = scrollHandle.pageCount
                // For example, position 4 of 10 pages gives page 5 and progress 0.5; page 1 is
                // pinned to 0 instead of 0.1.
                val progress = targetPage.toFloat() / totalPages.toFloat()
                if (targetPage == 1) {
                    // 第一页：进度为0
                    scrollHandle.wpsScrollHandle?.setScroll(0f)
                } else {
                    // 其他页：正常设置进度
                    scrollHandle.wpsScrollHandle?.setScroll(progress)
                }
                scrollHandle.postDelayed(CheckRecordContinuation(scrollHandle, targetPage, totalPages), 200)
                return
            }
            1 -> {
                A_2.b(position, target as G1_2)
                return
            }
            2 -> {
                m6_2.a(target as m6_2, position)
                return
            }
            3 -> {
                (target as I0_2.a_2).`this$0`.a(position)
                return
            }
            else -> {
                val activity = target as PDFReaderActivity
                // Finishing or destroyed activities are left alone.
                if (activity.run { isFinishing || isDestroyed }) return

                // 增强参数检查
                if (position < 0) {
                    return
                }

                val readerView = activity.pdfReaderView ?: return

                // 再次检查索引有效性
                if (position < 0) {
                    return
                }

                // 停止渲染
                readerView.stopRendering()

                // 获取当前页面视图
                val currentPageView = readerView.obtainPageView(position) as PageView?
                if (PDFReaderView.isReadMode(readerView.viewMode) && currentPageView is PDFPageView) {
                    // In read mode, a PDFPageView's render is interrupted and cancelled before the
                    // jump.
                    currentPageView.interruptRender()
                    currentPageView.cancelRender()
                }

                activity.pdfReaderView?.stopScroller()
                // Scale and index change only when the page is not already shown, with scale reset
                // to 1 first.
                if (activity.pdfReaderView?.displayedViewIndex != position) {
                    activity.pdfReaderView?.setScale(1.0f)
                    activity.pdfReaderView?.setDisplayedViewIndex(position)
                }
            }
        }
    }
}
