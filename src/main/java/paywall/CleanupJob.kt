package paywall

import android.view.View
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitNewerSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitOlderSubscribeActivity

/**
 * The scan-limit pages' continue text (kind 0 newer, 1 older): buys the plan whose tile is
 * selected; the 12-month plan goes through the page's default offer.
 */
class CleanupJob(private val page: Any, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        val activity = page as SubscribeBaseActivity
        val (month, halfYear) = if (kind == 0) {
            val p = page as Page4PlanScanLimitNewerSubscribeActivity
            Pair(p.iv1MonthBg?.isSelected == true, p.iv6MonthsBg?.isSelected == true)
        } else {
            val p = page as Page4PlanScanLimitOlderSubscribeActivity
            Pair(p.iv1MonthBg.isSelected, p.iv6MonthsBg.isSelected)
        }
        when {
            month -> activity.startPurchase("promonthlybase", 2)
            halfYear -> activity.startPurchase("halfyearbasic", 1)
            else -> activity.startPurchase()
        }
    }
}
