package paywall

import android.view.View
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitOlderSubscribeActivity

/** The older scan-limit page's 1-month tile: selects that plan. */
class AppState(private val page: Page4PlanScanLimitOlderSubscribeActivity, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        page.updateTabSelection(1)
    }
}
