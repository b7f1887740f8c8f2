package paywall

import android.view.View
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXOldSubscribeActivity

/** The 6-month tile of the plan page without trial: selects that plan. */
class CropCounter(private val page: Page1PlanXOldSubscribeActivity, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        page.selectPlan(-1)
    }
}
