package paywall

import android.view.View
import android.widget.TextView
import zalrorio.scan.pdf.scanner.free.R

/**
 * Fades a plan page's title out as the plans scroll up over it: fully gone once the page has
 * scrolled [threshold] pixels.
 */
class ScrollChangeListener(private val page: BasePaywallActivity, private val threshold: Int) :
    View.OnScrollChangeListener {
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val title = page.findViewById<TextView>(R.id.tv_title) ?: return
        val progress = if (threshold <= 0) 1f else (scrollY.toFloat() / threshold).coerceIn(0f, 1f)
        title.alpha = 1f - progress
    }
}
