/*
 * Shows a trial-variant paywall built on the D screen with its own layout. After the parent sets
 * up its views, it replaces the title, and it reports "_N" as its variant suffix with
 * isTrialVariant true.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import androidx.appcompat.widget.AppCompatTextView
import logging.ErrorLogger
import zalrorio.scan.pdf.scanner.free.R

open class Page2PlanH1SubscribeActivity : Page2PlanDSubscribeActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_subscribe_page2_plan_h1
    }

    override fun setupViews() {
        super.setupViews()

        // Replace the title text
        findViewById<AppCompatTextView>(R.id.titleText)?.text =
            getString(R.string.start_your_pro_journey_with_a_free_trial_today)
    }

    /**
     * Enlarges the first occurrence of middle to the x8 dimension. If middle is absent, indexOf
     * gives -1, setSpan throws, and the plain string is shown. Because it is final, subclasses
     * keep this behavior.
     */
    final override fun highlightSubstring(oneMonthStr: String, area: AppCompatTextView, middle: String) {
        try {
            val spanSize = resources.getDimension(R.dimen.x8).toInt()
            val spannable = SpannableString(oneMonthStr)
            val spanStart = oneMonthStr.indexOf(middle)
            spannable.setSpan(
                AbsoluteSizeSpan(spanSize),
                spanStart,
                spanStart + middle.length,
                0
            )
            area.text = spannable
        } catch (e: Exception) {
            ErrorLogger.log("p1cfsad", e)
            area.text = oneMonthStr
        }
    }

    override fun getPlanSuffix(): String {
        return "_h1"
    }

    final override fun getVariantSuffix(): String = "_N"

    final override fun isTrialVariant(): Boolean = true
}
