package paywall

import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import app.bridge2.ErrorLogger
import app.compat.GradientSpan

/**
 * Draws a plan page's title in the paywall gradient, once the title is laid out (posted on it).
 * Kind 0 is the plan page without trial; any failure leaves the title as it was.
 */
class FeedbackLogUploadTask(private val kind: Int, private val page: BasePaywallActivity, private val title: TextView) : Runnable {
    override fun run() {
        try {
            val text = title.text.toString()
            val span = SpannableString(text)
            val width = title.paint.measureText(text)
            val startX = title.layout?.getPrimaryHorizontal(0) ?: 0f
            span.setSpan(GradientSpan(PaywallUtils.getPaletteColors(), width, startX), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            title.text = span
        } catch (e: Exception) {
            ErrorLogger.log("p1pgtdt", e)
        }
    }
}
