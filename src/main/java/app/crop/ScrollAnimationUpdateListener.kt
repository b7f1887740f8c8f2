/*
 * Moves the pager by each animated step while a value animator runs.
 */
package app.crop

import android.animation.ValueAnimator

class ScrollAnimationUpdateListener(
    val activity: BaseCutActivity,
    val animator: ValueAnimator
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val pager = activity.pagerView
        if (pager != null) {
            // It reads the value from the stored animator, not from the callback argument, and
            // does nothing if the pager is missing.
            pager.fakeDragBy(animator.animatedValue as Float)
        }
    }
}
