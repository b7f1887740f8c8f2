package app.tools.click

import app.ocr.NoNetworkDialog
import ocr.LoadingDialog
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterDiscountSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterOlderSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXOldSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitNewerSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitOlderSubscribeActivity

/**
 * Click callbacks selected by [kind], each casting [target] to its one type: the loading dialog's
 * close (6), the no-network dialog's confirm (8), the paywalls' one-month (23, 24, 25) and
 * six-month (28, any other kind) plans and one paywall's close (26). On the paywalls plan 0 is twelve months,
 * 1 one month and -1 six months; choosing a plan only marks it, the purchase stays with the store.
 */
class ViewActionHandler(
    val target: Any,
    val kind: Int,
) : Function1<Any?, Unit> {

    override fun invoke(arg: Any?) {
        when (kind) {
            6 -> {
                val dialog = target as LoadingDialog
                dialog.listener.onDismissed()
                dialog.dismiss()
            }
            8 -> {
                // Confirm retries: the dialog closes and its listener runs the action again.
                val dialog = target as NoNetworkDialog
                dialog.dismiss()
                dialog.actionListener?.onAction()
            }
            23 -> (target as Page1PlanFilterDiscountSubscribeActivity).selectPlan(1)
            24 -> (target as Page1PlanFilterOlderSubscribeActivity).selectPlan(1)
            25 -> (target as Page1PlanXNewSubscribeActivity).selectPlan(1)
            26 -> (target as Page1PlanXOldSubscribeActivity).onBackPressed()
            28 -> (target as Page4PlanScanLimitNewerSubscribeActivity).updateTabSelection(-1)
            else -> (target as Page4PlanScanLimitOlderSubscribeActivity).updateTabSelection(-1)
        }
    }
}
