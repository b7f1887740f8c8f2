package paywall

import android.view.View
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterDiscountSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterOlderSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXOldSubscribeActivity

/**
 * Shows a plan page's close icon once its opening animation is over: kind 0 the page without
 * trial, 23 the filter discount page, 24 the older filter page, 25 the page with trial.
 */
class LayoutCache(private val page: Any, private val kind: Int) : Runnable {
    override fun run() {
        val close: View? = when (kind) {
            0 -> (page as Page1PlanXOldSubscribeActivity).ivClose
            23 -> (page as Page1PlanFilterDiscountSubscribeActivity).ivClose
            24 -> (page as Page1PlanFilterOlderSubscribeActivity).ivClose
            else -> (page as Page1PlanXNewSubscribeActivity).closeIcon
        }
        close?.visibility = View.VISIBLE
    }
}
