/*
 * Handles clicks on the multi-page erase screen, with mode choosing the action. Mode 0 logs the
 * withdraw click once and sends a payload to the current page. Mode 1 hides the watermark tip,
 * switches to auto-remove and clicks the handwriting action. Any other value selects remove mode.
 */
package app.removebg.listeners

import app.analytics.AnalyticsTracker
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgMode
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity

class RemoveBgPagesActionListener(
    private val activity: RemoveBgPagesActivity,
    private val mode: Int,
) : Function1<Any, Unit> {
    override fun invoke(arg: Any): Unit = with(activity) {
        when (mode) {
            0 -> {
                // The withdraw click is logged only once
                if (!compareShown) {
                    AnalyticsTracker.logAction("erase", "erase_withdraw_click")
                    compareShown = true
                }
                // Only the current page is rebound, using the payload rather than a full rebind.
                pageAdapter?.notifyItemChanged(currentPosition, TypedValue2(2, true))
            }

            1 -> {
                hideWatermarkTip()
                selectMode(RemoveBgMode.AutoRemoveMode)
                llHandWritingAction?.performClick()
            }

            else -> {
                selectMode(RemoveBgMode.RemoveMode)
            }
        }
    }
}
