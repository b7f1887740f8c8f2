/*
 * Declares the F2 variant of the F1 discount paywall, with a new layout and "_f2" suffix. It
 * inherits all flags unchanged.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import zalrorio.scan.pdf.scanner.free.R

class Page1PlanF2DiscountSubscribeActivity : Page1PlanF1DiscountSubscribeActivity() {

    override fun getLayoutId(): Int = R.layout.activity_discount_subscribe_page1_plan_f2

    override fun getPlanSuffix(): String = "_f2"
}
