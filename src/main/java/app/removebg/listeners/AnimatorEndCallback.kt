/*
 * Adapts a lambda to Animator.AnimatorListener: onEnd runs from onAnimationEnd, which Android also
 * calls after a cancel; start, repeat and cancel are just passed to AnimatorLogger.
 */
package app.removebg.listeners

import android.animation.Animator
import app.threading.AnimatorLogger

class AnimatorEndCallback(val onEnd: () -> Unit): Animator.AnimatorListener {
    override fun onAnimationCancel(animator: Animator) {
        AnimatorLogger.onAnimationCancel(animator);
    }

    override fun onAnimationEnd(animator: Animator) {
        this.onEnd();
    }

    override fun onAnimationRepeat(animator: Animator) {
        AnimatorLogger.onAnimationRepeat(animator);
    }

    override fun onAnimationStart(animator: Animator) {
        AnimatorLogger.onAnimationStart(animator);
    }
}
