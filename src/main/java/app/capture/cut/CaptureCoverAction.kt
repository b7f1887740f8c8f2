/*
 * Handles taps on a capture cover view. Kind 0 pulses the capture view for a shutter press, and
 * any other kind forwards a cover click and ends the capture.
 */
package app.capture.cut

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import app.filter.ScaleUpdateListener
import zalrorio.scan.pdf.scanner.free.logic.ca.BaseCaptureCoverView
import zalrorio.scan.pdf.scanner.free.view.CaptureButton

internal class CaptureCoverAction(
    val coverView: BaseCaptureCoverView,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            // Kind 0 needs a CaptureButton argument, otherwise the cast throws.
            val button = arg as CaptureButton
            coverView.prepareCapture()
            val captureView = coverView.captureView
            val scale = captureView.baseScale
            // For a base scale of 1.0, the scale goes 1.0, 0.8, 1.0 over 300 ms, and is lowest at
            // 150 ms with the linear interpolator.
            val animator = ValueAnimator.ofFloat(scale, scale * 0.8f, scale)
            animator.setDuration(300)
            animator.setInterpolator(LinearInterpolator())
            val updateListener = ScaleUpdateListener(captureView, 2)
            animator.addUpdateListener(updateListener)
            animator.start()
            Unit
        }
        else -> {
            val view = arg as View
            // The listener is notified only if set, and finishCapture runs either way.
            val listener = coverView.listener
            listener?.onCoverClick()
            coverView.finishCapture()
            Unit
        }
    }
}
