/*
 * Relays Lottie animator events: start, repeat and cancel are only logged, and each animation end
 * makes the dialog load and play its next file.
 */
package ui.dialog3

import android.animation.Animator
import app.threading.AnimatorLogger

class AnimationListener(val dialog: ScanAnimationDialog) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
        AnimatorLogger.onCancel(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        dialog.playNextAnimation()
    }

    override fun onAnimationRepeat(animation: Animator) {
        AnimatorLogger.onRepeat(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        AnimatorLogger.onStart(animation)
    }
}
