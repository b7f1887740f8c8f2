package app.share

import app.dialog.ProgressCounterDialog

/**
 * Shows the share screen's second progress sheet (the save-to-gallery count) for [count] items.
 * The sheet is built once and reused; the next dismissAfterDelay then waits 200 ms.
 */
class IndexedDispatchRunnable(val target: Any, val count: Int, val kind: Int) : Runnable {
    override fun run() {
        (target as BaseSubscriptionFragment).run {
            if (secondSheetListener == null) {
                secondSheetListener = ProgressCounterDialog.showDefault(this, count)
            }
            secondSheetListener?.show()
            useLongHideDelay = true
        }
    }
}
