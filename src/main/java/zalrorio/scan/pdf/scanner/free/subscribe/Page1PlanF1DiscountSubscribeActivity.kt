/*
 * Declares the discount-flow F1 paywall, which reuses its parent screen with its own layout and
 * "_f1" suffix. The trial, non-discounted and monthly-option flags are final.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import zalrorio.scan.pdf.scanner.free.R

open class Page1PlanF1DiscountSubscribeActivity : Page1PlanEDiscountSubscribeActivity() {

    override fun getLayoutId(): Int = R.layout.activity_discount_subscribe_page1_plan_f1

    override fun getPlanSuffix(): String = "_f1"

    final override fun hasTrialPeriod(): Boolean = true

    final override fun isDiscounted(): Boolean = false

    final override fun hasMonthlyOption(): Boolean = true
}
