package zalrorio.scan.pdf.scanner.free.view

import android.app.Activity
import android.view.View
import android.widget.TextView
import zalrorio.scan.pdf.scanner.free.R

/**
 * The page bar of a screen that shows one page at a time: previous/next arrows, the "n/m" page
 * text and a swipe guide, all looked up in the given [view]. A tap on an arrow goes to
 * [navigationListener].
 */
@Suppress("UNUSED_PARAMETER")
class PageIndicator(activity: Activity, private val view: View?) {

    /** Told when the user taps the previous or next arrow. */
    interface NavigationListener {
        fun onNext()
        fun onPrevious()
    }

    var navigationListener: NavigationListener? = null

    private val previous: View? = view?.findViewById(R.id.page_indicator_previous)
    private val next: View? = view?.findViewById(R.id.page_indicator_next)
    private val pageText: TextView? = view?.findViewById(R.id.page_indicator_text)
    private val guide: View? = view?.findViewById(R.id.page_indicator_guide)

    init {
        previous?.setOnClickListener { if (it.isEnabled) navigationListener?.onPrevious() }
        next?.setOnClickListener { if (it.isEnabled) navigationListener?.onNext() }
    }

    fun updateText(text: String) {
        pageText?.visibility = View.VISIBLE
        pageText?.text = text
    }

    fun setPageText(text: String) = updateText(text)

    /** The swipe guide is gone: the bar, which the guide took over, shows again. */
    fun hideGuide() {
        guide?.visibility = View.GONE
        view?.visibility = View.VISIBLE
    }

    /** A single page needs no arrows and no swipe guide. */
    fun hideNavigation() {
        previous?.visibility = View.GONE
        next?.visibility = View.GONE
        hideGuide()
    }

    /** Several pages: the arrows show again (their enabled state is set by the caller). */
    fun showControls() {
        previous?.visibility = View.VISIBLE
        next?.visibility = View.VISIBLE
    }

    fun enablePrevious() = setEnabled(previous, true)
    fun disablePrevious() = setEnabled(previous, false)
    fun enableNext() = setEnabled(next, true)
    fun disableNext() = setEnabled(next, false)

    private fun setEnabled(arrow: View?, enabled: Boolean) {
        arrow ?: return
        arrow.visibility = View.VISIBLE
        arrow.isEnabled = enabled
        arrow.alpha = if (enabled) 1f else 0.3f
    }
}
