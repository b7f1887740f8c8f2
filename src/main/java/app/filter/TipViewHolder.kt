package app.filter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.airbnb.lottie.LottieAnimationView

/**
 * Holds a tip shown over the filter screen; [hide] takes it away. The filter-removal message
 * uses its text, lottie and group: while it shows ([dismissed]) the unlock tip leaves it alone,
 * and [dismissTask] ends it.
 */
class TipViewHolder(
    val tipView: View,
    val tipText: TextView,
    val tipGroup: Group,
    val tipLottie: LottieAnimationView
) {
    val tipRoot: View get() = tipView
    var dismissed = false
    var slideAnimator: ValueAnimator? = null
    var fadeAnimator: ObjectAnimator? = null
    val handler = Handler(Looper.getMainLooper())

    /** Ends the removal message: the tip goes and the unlock tip may show again. */
    val dismissTask = Runnable {
        dismissed = false
        hide()
    }

    /** The views the tip's group holds. */
    fun tipViews(): List<View> = tipGroup.referencedIds.toList().mapNotNull { tipGroup.rootView.findViewById<View>(it) }

    fun hide() {
        tipView.visibility = View.GONE
    }
}
