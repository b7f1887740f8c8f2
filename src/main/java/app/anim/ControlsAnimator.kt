package app.anim

import android.animation.Animator
import android.view.View

/**
 * Fades a control bar's leading, center and trailing views; [primaryAnimator] and
 * [secondaryAnimator] are the two transitions that its buttons start.
 */
class ControlsAnimator(
    @JvmField val leadingView: View?,
    @JvmField val centerView: View?,
    @JvmField val trailingView: View?,
    @JvmField val primaryAnimator: Animator,
    @JvmField val secondaryAnimator: Animator,
) {
    /** Stops a running transition, so that the next one starts from the current state. */
    fun prepareAnimation() {
        primaryAnimator.cancel()
        secondaryAnimator.cancel()
    }
}
