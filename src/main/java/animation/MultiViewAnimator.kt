package animation

import android.animation.ValueAnimator
import android.view.View

/**
 * Drives several views from one animator; each view's step goes to an [UpdateListener].
 */
object MultiViewAnimator {
    /** Applies one step of [animator] to [view]. */
    fun interface UpdateListener {
        fun onAnimationUpdate(animator: ValueAnimator, view: View)
    }
}
