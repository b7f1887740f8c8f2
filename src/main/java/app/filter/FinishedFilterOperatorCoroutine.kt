/*
 * Finishes the filter edit screen. With no filter result it acts like a back press; otherwise it
 * saves either the adjustment or the filter result, passing keepResult through.
 */
package app.filter

import app.analytics.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterEditActivity

fun finishedFilterOperator(activity: FilterEditActivity, keepResult: Boolean) {
    if (!activity.hasFilterResult()) {
        activity.onBackPressed()
        return
    }
    val adjustDone = activity.adjustChanged
    val clickOk = keepResult
    if (adjustDone) {
        // Clicking OK to confirm the adjustment
        AnalyticsTracker.logAction("imgdetail", "imgdetail_adjust_ok")
        activity.saveAdjustResult(clickOk)
    } else {
        // The filter result is processed in a main-dispatcher coroutine, so this function returns
        // before it completes, whereas the adjust path runs directly.
        activity.launch(Dispatchers.Main) {
            activity.processFilterResult(clickOk)
        }
    }
}
