/*
 * Shows the H2 layout of the H1 discount paywall. After the parent's setup, it clears the selected
 * state of the yearlyIndicator view; this local shadows the inherited yearlyOption field, which
 * stays selected.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.view.View
import zalrorio.scan.pdf.scanner.free.R

class Page2PlanH2DiscountSubscribeActivity : Page2PlanH1DiscountSubscribeActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_discount_subscribe_page2_plan_h2
    }

    override fun setupViews() {
        super.setupViews()

        val yearlyOption = findViewById<View>(R.id.yearlyIndicator)
        yearlyOption?.isSelected = false

    }

    override fun getPlanSuffix(): String {
        return "_h2"
    }
}
