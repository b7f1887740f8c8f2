package zalrorio.scan.pdf.scanner.free.logic.filter

import android.view.View
import android.widget.TextView

/**
 * The previous/next arrows and the "n/m" page text of a screen that shows one page at a time.
 */
class PageNavigator(
    private val previous: View?,
    private val next: View?,
    private val pageText: TextView?
) {
    fun enablePrevious() = setEnabled(previous, true)
    fun disablePrevious() = setEnabled(previous, false)
    fun enableNext() = setEnabled(next, true)
    fun disableNext() = setEnabled(next, false)

    fun setPageText(text: String) {
        pageText?.visibility = View.VISIBLE
        pageText?.text = text
    }

    fun hidePageText() {
        pageText?.visibility = View.GONE
    }

    private fun setEnabled(view: View?, enabled: Boolean) {
        view ?: return
        view.isEnabled = enabled
        view.alpha = if (enabled) 1f else 0.3f
    }
}
