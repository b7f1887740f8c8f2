/*
 * Shows the H2 layout of the H1 trial paywall with the "_h2" suffix. After the parent's setup and
 * its title change, it clears the selected state of the yearlyIndicator view, which the ?.
 * operator skips if the layout lacks it.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.view.View
import zalrorio.scan.pdf.scanner.free.R

class Page2PlanH2SubscribeActivity : Page2PlanH1SubscribeActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_subscribe_page2_plan_h2
    }

    override fun setupViews() {
        super.setupViews()

        // Clear the selected state of the yearly indicator
        val yearlyOption = findViewById<View>(R.id.yearlyIndicator)
        yearlyOption?.isSelected = false

    }

    override fun getPlanSuffix(): String {
        return "_h2"
    }
}
