/*
 * Sets the guide container's tag to true when an animation starts; on end it stops the pager's
 * fake drag and resets the tag to false.
 */
package app.crop

import android.animation.Animator

/** Flags the guide view's tag while the animation runs. */
internal class CropAnimatorListener(
    private val activity: BaseCropActivity
) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        activity.pagerView?.endFakeDrag()
        activity.guideContainer?.tag = false
    }

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {
        activity.guideContainer?.tag = true
    }

    override fun onAnimationCancel(animation: Animator) {}
}
