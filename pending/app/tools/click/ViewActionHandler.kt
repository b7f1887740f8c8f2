package app.tools.click

import app.ocr.NoNetworkDialog
import ocr.LoadingDialog
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterDiscountSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterOlderSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitNewerSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitOlderSubscribeActivity

/**
 * Clicks of the plan pages and the OCR dialogs, picked by [kind]: 6 closes the OCR loading
 * dialog, 8 retries from the no-network sheet; 23 to 25 select the 1-month plan of a plan page,
 * 26 closes a plan page as back does, 28 and 29 select the 6-month plan of a scan-limit page.
 */
class ViewActionHandler(private val target: Any, private val kind: Int) : (Any?) -> Any {
    override fun invoke(arg: Any?): Any {
        when (kind) {
            6 -> {
                val dialog = target as LoadingDialog
                dialog.listener.onDismissed()
                dialog.dismiss()
            }
            8 -> {
                // Retry: the OCR runs again, and the sheet closes.
                val dialog = target as NoNetworkDialog
                dialog.actionListener?.onAction()
                dialog.dismiss()
            }
            23 -> (target as Page1PlanFilterDiscountSubscribeActivity).selectPlan(1)
            24 -> (target as Page1PlanFilterOlderSubscribeActivity).selectPlan(1)
            25 -> (target as Page1PlanXNewSubscribeActivity).selectPlan(1)
            26 -> (target as SubscribeBaseActivity).onBackPressed()
            28 -> (target as Page4PlanScanLimitNewerSubscribeActivity).updateTabSelection(-1)
            else -> (target as Page4PlanScanLimitOlderSubscribeActivity).updateTabSelection(-1)
        }
        return Unit
    }
}
