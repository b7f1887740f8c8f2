/*
 * Handles clicks on the erase screen, with mode choosing the action. Mode 0 logs the withdraw
 * click once and launches an UndoTask coroutine on the activity. Any other value hides the
 * watermark tip, switches to auto-remove mode and clicks the handwriting action.
 */
package app.removebg.listeners

import kotlinx.coroutines.launch
import app.analytics.AnalyticsTracker
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgMode

class RemoveBgViewListener(
    private val activity: RemoveBgActivity,
    private val mode: Int
) : Function1<Any, Unit> {

    override fun invoke(arg: Any): Unit = with(activity) {
        when (mode) {
            0 -> {
                // The withdraw click is logged only once
                if (!compareShown) {
                    AnalyticsTracker.logAction("erase", "erase_withdraw_click")
                    // The flag is kept on the activity, so later clicks skip the log.
                    compareShown = true
                }
                activity.launch(block = RemoveBgActivity.UndoTask(activity, null))
            }
            else -> {
                hideWatermarkTip()
                selectMode(RemoveBgMode.AutoRemoveMode)
                // performClick runs the handwriting view's own click listener after the mode
                // switch.
                llHandWritingAction?.performClick()
            }
        }
    }
}
