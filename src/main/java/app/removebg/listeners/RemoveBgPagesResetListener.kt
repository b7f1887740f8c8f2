/*
 * Handles clicks with mode choosing the action. Mode 0 switches the multi-page erase screen to
 * auto-remove mode, and any other value logs an AI reset event and sends a payload to the current
 * page only.
 */
package app.removebg.listeners

import app.analytics.AnalyticsTracker
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgMode
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity

class RemoveBgPagesResetListener(
    private val activity: RemoveBgPagesActivity,
    private val mode: Int,
) : Function1<Any, Unit> {
    override fun invoke(arg: Any): Unit = with(activity) {
        when (mode) {
            0 -> selectMode(RemoveBgMode.AutoRemoveMode)
            else -> {
                AnalyticsTracker.logAction("erase", "erase_ai_reset")
                pageAdapter?.notifyItemChanged(currentPosition, TypedValue2(13, null))
            }
        }
    }
}
