package zalrorio.scan.pdf.scanner.free.subscribe

import android.view.View
import android.widget.TextView
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.R

/**
 * Base of the page-1 plan pages (F1, F2...): each page gives its layout and event suffix and says
 * whether the yearly plan comes with the free trial, shows the discount label and offers the
 * monthly plan. The close button leaves as back does; continue buys the yearly plan.
 */
abstract class Page1PlanBSubscribeActivity : SubscribeBaseActivity() {

    abstract fun getPlanSuffix(): String

    open fun hasTrialPeriod(): Boolean = true

    open fun isDiscounted(): Boolean = false

    open fun hasMonthlyOption(): Boolean = false

    final override fun getPlanCode(): String = getPlanSuffix()

    override fun hasFreeTrial(): Boolean = hasTrialPeriod()

    override fun initViews() {
        findViewById<View>(R.id.ivClose)?.setOnClickListener { closePage() }
        findViewById<TextView>(R.id.tv_des)?.text = buildOfferDescription(this, getDefaultOfferTag())
        findViewById<View>(R.id.tv_discount_value)?.visibility = if (isDiscounted()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_continue)?.setOnClickListener { startSubscription() }
        val monthly = findViewById<View>(R.id.monthlyOption)
        monthly?.visibility = if (hasMonthlyOption()) View.VISIBLE else View.GONE
        monthly?.setOnClickListener { startSubscription("promonthlybase", 2) }
    }
}
