package touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import paywall.PromoCarouselActivity

/**
 * Touches on a screen's view, by [kind]: 1 is the picture pager of a feature carousel, where a
 * finger going down stops the auto-scroll until the next page is selected. The touch itself goes
 * on to the pager.
 */
class TouchListener(private val activity: Any, private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind) {
            1 -> if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                (activity as PromoCarouselActivity).autoScrollHandler.removeCallbacksAndMessages(null)
            }
            else -> throw IllegalArgumentException("TouchListener: no action for kind $kind")
        }
        return false
    }
}
