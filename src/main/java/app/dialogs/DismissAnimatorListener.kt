/*
 * Animator listener that, once its animation ends, makes a click on the anchor view dismiss the
 * popup, with clicks debounced at 600 ms; start, repeat and cancel events only go to
 * AnimatorLogger.
 */
package app.dialogs

import android.animation.Animator
import android.view.View
import android.widget.PopupWindow
import app.compat.ViewUtils
import app.threading.AnimatorLogger

class DismissAnimatorListener(
    private val anchor: View,
    private val popup: PopupWindow,
) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
        AnimatorLogger.logCancel(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        ViewUtils.setDebouncedClick(anchor, 600L) { popup.dismiss() }
    }

    override fun onAnimationRepeat(animation: Animator) {
        AnimatorLogger.logRepeat(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        AnimatorLogger.logStart(animation)
    }
}
