/*
 * Applies a parse-state change to the activity's scroll handle. It marks the document ready or not
 * ready, and calls onDocumentLoaded once per transition to ready. It then refreshes the page count
 * and, when the pages fit within the list's height, asks the page list to lay out again.
 */
package app.wps.preview

// setPage work: updates parse state, page count and layout of the scroll handle
internal class SetPageCoroutine(
    private val activity: BaseWPSActivity,
    private val parseFinished: Boolean
) {
    fun run() {
        val ba = activity
        if (ba.isFinishing || ba.isDestroyed) {
            return
        }
        
        if (parseFinished) {
            ba.scrollHandle?.setWpsParseFinished(true)
        }
        
        if (parseFinished) {
            // fileReady works as a latch, so onDocumentLoaded runs only once until an unfinished
            // parse clears the flag.
            if (!ba.fileReady) {
                ba.fileReady = true
                ba.onDocumentLoaded()
            }
            ba.scrollHandle?.setDocumentReady(true)
        } else {
            ba.fileReady = false
            ba.scrollHandle?.setDocumentReady(false)
        }
        
        ba.scrollHandle?.setPageCount(ba.findScrollHandle()?.getPageCount() ?: 0)
        
        ba.scrollHandle?.let { handle ->
            val pageView = handle.pageListView
            val currentPageView = pageView?.getCurrentPageView()
            val itemHeight = if (pageView != null && currentPageView != null) currentPageView.height else 0
            val pageCount = handle.pageListView?.getPageCount() ?: 0
            // Example: items 500 px tall and 3 pages give 1000, so a 1200 px list gets
            // requestLayout. With no current page view the item height is 0, so layout is always
            // requested.
            val totalHeight = itemHeight * (pageCount - 1)
            val viewHeight = handle.pageListView?.measuredHeight ?: 0
            if (totalHeight <= viewHeight) {
                ba.scrollHandle?.pageListView?.requestLayout()
            }
        }
    }
}
