/*
 * Animator listener that calls the cover's shrink-end hook from onAnimationEnd; its start, cancel
 * and repeat callbacks do nothing.
 */
package app.capture.cut

import android.animation.Animator
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCoverView

class CoverAnimationEndListener(
    private val coverView: CaptureCoverView
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        coverView.onShrinkAnimationEnd()
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
