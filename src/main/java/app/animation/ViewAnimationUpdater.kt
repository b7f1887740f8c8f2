/*
 * Forwards each frame of a ValueAnimator to one of four custom views, chosen by kind. The kind
 * also fixes the type of the animated value: a float array passed as corner radii for 0, a float
 * progress for 1, an integer percent for 2, and a float rotation for any other kind. Each branch
 * casts target and the value without checks, so pairing a kind with the wrong view or value type
 * throws ClassCastException on the first frame rather than at construction.
 */
package app.animation

import android.animation.ValueAnimator
import android.view.View
import androidx.appcompat.app.a.CameraPreviewDrawView
import app.dispatch2.DispatchListener
import com.google.android.material.internal.ClippableRoundedCornerLayout
import zalrorio.scan.pdf.scanner.free.logic.removebg.DrawingImageView
import zalrorio.scan.pdf.scanner.free.main.tools.compress.PDFCompressingActivity
import zalrorio.scan.pdf.scanner.free.view.CircularProgressView

class ViewAnimationUpdater(
    val target: View,
    val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> {
                val floats = animator.animatedValue as FloatArray
                val view = target as ClippableRoundedCornerLayout

                // The clip bounds are the view's current edges, so only the radii array changes
                // from frame to frame.
                view.updateClipBoundsAndCornerRadii(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat(), floats)
            }

            1 -> {
                val t = animator.animatedValue as Float
                val drawView = target as CameraPreviewDrawView

                drawView.animationProgress = t
                drawView.refresh()
            }

            2 -> {
                val percent = animator.animatedValue as Int
                val progressView = target as CircularProgressView

                // Frames that round to the same integer percent are skipped, so the text and the
                // redraw happen only when the value really changes.
                if (progressView.progress != percent) {
                    progressView.progress = percent

                    val callback = progressView.progressListener
                    if (callback != null) {
                        // The listener must be a DispatchListener whose target is a
                        // PDFCompressingActivity, or this cast throws.
                        val activity = (callback as DispatchListener).target as PDFCompressingActivity
                        val binding = activity.progressText
                        if (binding != null) {
                            binding.setText("$percent%")
                        }
                    }

                    progressView.postInvalidate()
                }
            }

            else -> {
                val rotation = animator.animatedValue as Float
                val drawingImageView = target as DrawingImageView

                // Sets the angle and then asks for a redraw timed to the next animation frame
                // rather than drawing at once.
                drawingImageView.rotationDegrees = rotation
                drawingImageView.postInvalidateOnAnimation()
            }
        }
    }
}
