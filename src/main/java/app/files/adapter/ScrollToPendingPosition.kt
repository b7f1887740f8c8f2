/*
 * Consumes the fragment's pending scroll request, where -1 means none. With resetScroll it only
 * discards the request. Otherwise it clears the request, clamps the position to the adapter's last
 * row and posts a ScrollToPositionRunnable so the scroll runs on a later pass of the list's
 * message queue.
 */
package app.files.adapter

import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment

class ScrollToPendingPosition(private val fragment: PDFFilesFragment, private val resetScroll: Boolean) : Function0<Unit> {

    override fun invoke() {
        if (resetScroll) {
            fragment.pendingScrollPosition = -1
            return
        }
        val i = fragment.pendingScrollPosition
        if (i == -1) {
            return
        }
        // Cleared before the size check, so a request made while the list is empty is dropped, not
        // kept.
        fragment.pendingScrollPosition = -1
        val adapter = fragment.adapter
        val itemCount = adapter?.dataList?.size ?: 0
        if (itemCount <= 0) {
            return
        }
        // Example: position 12 with 10 items scrolls to row 9.
        val safe = if (i < itemCount) {
            i
        } else {
            itemCount - 1
        }
        val offset = fragment.pendingScrollOffset
        fragment.listRCV.post(ScrollToPositionRunnable(fragment, safe, offset))
    }

}
