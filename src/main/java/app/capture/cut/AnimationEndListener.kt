/*
 * Animator listener that CoverAnimationStarter attaches to its shrink animation; only the end
 * callback acts, making the preview image and count visible, removing the cover from layout and
 * calling showBatchPreview, while start, repeat and cancel do nothing.
 */
package app.capture.cut

import android.animation.Animator
import android.view.View
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddCoverView

// Shows the batch preview and hides the cover view once the animation ends.
class AnimationEndListener(
    private val coverView: CaptureCutAddCoverView) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        coverView.batchPreviewPreIV.setVisibility(View.VISIBLE)
        coverView.batchPreviewCountTV.setVisibility(View.VISIBLE)
        coverView.coverFileView.setVisibility(View.GONE)
        coverView.showBatchPreview()
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}
}
