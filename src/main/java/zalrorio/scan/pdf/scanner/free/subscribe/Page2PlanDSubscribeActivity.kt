package zalrorio.scan.pdf.scanner.free.subscribe

import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.compat.setDebouncedClickListener as attachDebouncedClick
import app.iap.IapRepo
import paywall.SubscribeOptionActivity
import zalrorio.scan.pdf.scanner.free.R

/**
 * Second paywall page that the main screen opens (plan code "_D" with the variant suffix): the
 * 12-month plan, 6 months and 1 month; tapping a plan buys it through the billing client.
 * Page2PlanH1/H2 build on it with their own layouts.
 */
open class Page2PlanDSubscribeActivity : SubscribeOptionActivity() {

    override fun getLayoutId(): Int = R.layout.activity_subscribe_page2_plan_d

    override fun setupViews() {
        val repo = IapRepo.getInstance(this)
        findViewById<AppCompatTextView>(R.id.tv_yearly_price)?.text = repo.getPrice(1, getDefaultOfferTag())
        findViewById<AppCompatTextView>(R.id.tv_six_month_price)?.text = repo.getPrice(1, "halfyearbasic")
        findViewById<AppCompatTextView>(R.id.tv_monthly_price)?.text = repo.getPrice(2, "promonthlybase")
        findViewById<AppCompatTextView>(R.id.tv_one_month_text)?.let {
            highlightSubstring("1\n" + getString(R.string.subscribe_oneMonth), it, "1")
        }
        findViewById<AppCompatTextView>(R.id.tv_six_month_text)?.let {
            highlightSubstring("6\n" + getString(R.string.subscribe_sixMonth), it, "6")
        }
        findViewById<View>(R.id.yearlyOption)?.attachDebouncedClick(600L) { onPlanSelected(0, getDefaultOfferTag()) }
        findViewById<View>(R.id.sixMonthOption)?.attachDebouncedClick(600L) { onPlanSelected(-1, "halfyearbasic") }
        findViewById<View>(R.id.monthlyOption)?.attachDebouncedClick(600L) { onPlanSelected(1, "promonthlybase") }
        findViewById<View>(R.id.subscribeButton)?.attachDebouncedClick(600L) { onPlanSelected(0, getDefaultOfferTag()) }
    }

    /** Shows [text] in [area] with [middle] drawn larger. */
    open fun highlightSubstring(text: String, area: AppCompatTextView, middle: String) {
        val start = text.indexOf(middle)
        if (start < 0) {
            area.text = text
            return
        }
        val spannable = SpannableString(text)
        spannable.setSpan(RelativeSizeSpan(1.5f), start, start + middle.length, 0)
        area.text = spannable
    }

    override fun getPlanSuffix(): String = "_D" + getVariantSuffix()

    /** "_Y" while the page offers the free trial, "_N" without it. */
    open fun getVariantSuffix(): String = if (isTrialVariant()) "_Y" else "_N"

    open fun isTrialVariant(): Boolean = true

    override fun hasFreeTrial(): Boolean = isTrialVariant()
}
