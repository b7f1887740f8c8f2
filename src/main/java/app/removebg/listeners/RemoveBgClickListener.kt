/*
 * Handles clicks on the erase screen, with mode choosing the action. Mode 0 switches to
 * auto-remove mode, and any other value logs the restore click once and launches a RedoTask
 * coroutine on the activity.
 */
package app.removebg.listeners

import kotlinx.coroutines.launch
import app.analytics.AnalyticsTracker
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgMode

class RemoveBgClickListener(
    private val activity: RemoveBgActivity,
    private val mode: Int
) : Function1<Any, Unit> {

    override fun invoke(arg: Any): Unit = with(activity) {
        when (mode) {
            0 -> {
                selectMode(RemoveBgMode.AutoRemoveMode)
            }
            else -> {
                // The restore click is logged only once
                if (!restoreShown) {
                    AnalyticsTracker.logAction("erase", "erase_restore_click")
                    // The flag is kept on the activity, so later clicks skip the log.
                    restoreShown = true
                }
                activity.launch(block = RemoveBgActivity.RedoTask(activity, null))
            }
        }
    }
}
