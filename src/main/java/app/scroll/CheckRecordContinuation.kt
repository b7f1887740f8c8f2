package app.scroll

import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter

/**
 * The check after a jump from the page list: once the list has settled, the handle is put back at
 * the page the list really shows, when that is not the page asked for ([page] of [total]).
 */
class CheckRecordContinuation(
    val scrollHandle: WPSViewerScrollHandleInter,
    val page: Int,
    val total: Int
) : Runnable {
    override fun run() {
        val shown = scrollHandle.currentPageNum
        if (shown <= 0 || shown == page || total <= 0) return
        scrollHandle.wpsScrollHandle?.setScroll(if (shown == 1) 0f else shown.toFloat() / total)
    }
}
