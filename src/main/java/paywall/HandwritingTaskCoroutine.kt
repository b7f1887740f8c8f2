package paywall

import android.view.View
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitNewerSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitOlderSubscribeActivity

/**
 * Plan page clicks picked by [kind]: 0 closes a page as back does; 3 and 4 select the 12-month
 * plan on the scan-limit pages (newer, older).
 */
class HandwritingTaskCoroutine(private val target: Any, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            0 -> (target as SubscribeBaseActivity).onBackPressed()
            3 -> (target as Page4PlanScanLimitNewerSubscribeActivity).updateTabSelection(0)
            else -> (target as Page4PlanScanLimitOlderSubscribeActivity).updateTabSelection(0)
        }
    }
}
