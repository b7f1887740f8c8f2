/*
 * Declares the F1 paywall, which reuses its parent screen with its own layout and "_f1" suffix.
 * Subclasses cannot change its final trial and discounted flags.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import zalrorio.scan.pdf.scanner.free.R

open class Page1PlanF1SubscribeActivity : Page1PlanBSubscribeActivity() {

    override fun getLayoutId(): Int = R.layout.activity_subscribe_page1_plan_f1

    override fun getPlanSuffix(): String = "_f1"

    final override fun hasTrialPeriod(): Boolean = true

    final override fun isDiscounted(): Boolean = true
}
