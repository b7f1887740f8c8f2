/*
 * Applies one visibility-related action to viewRef, chosen by actionType: 0 drives a bottom sheet,
 * 1 refreshes cachable rows of a batch page list, and any other value passes the flag to V8_2.B.
 */
package logic.sign.ui

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.inmobi.media.V8_2
import page.BatchPageItem
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity

class ViewActionRunnable(private val viewRef: Any, private val isVisible: Boolean, private val actionType: Int) : Runnable {
    override fun run() {
        var payload = 3
        val visible = isVisible
        val target = viewRef
        when (actionType) {
            0 -> {
                // 3 and 5 are BottomSheetBehavior's expanded and hidden states.
                BottomSheetBehavior.from(target as View).state = if (visible) 3 else 5
            }
            1 -> {
                val batchPageAdapter = (target as BatchEditAiDocumentActivity).fileAdapter
                if (batchPageAdapter != null) {
                    // The payload is 2 when visible and 3 otherwise, sent as a partial-change
                    // payload.
                    if (visible) {
                        payload = 2
                    }
                    var index = 0
                    // Iterate over a copy so the adapter list may change while notifying
                    for (item in batchPageAdapter.items.toList()) {
                        // index advances for every item, cachable or not, so it stays equal to the
                        // adapter position; for example, items [cachable, plain, cachable] notify
                        // positions 0 and 2.
                        val nextIndex = index + 1
                        val pageItem = item as BatchPageItem?
                        if (pageItem?.isCachable() == true) {
                            batchPageAdapter.notifyItemChanged(index, payload)
                        }
                        index = nextIndex
                    }
                }

            }
            else -> {
                V8_2.B(target as V8_2?, visible)
            }
        }
    }
}
