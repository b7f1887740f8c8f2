/*
 * Passes each frame of a ValueAnimator to one of several views or helpers. The branch is fixed by
 * the type given at construction, and target is cast to the class that branch needs, so a target
 * of the wrong class throws ClassCastException on the first frame. Any type outside 0 to 5 is
 * treated as a CaptureButton.
 */
package app.anim

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.media3.ui.DefaultTimeBar
import progress.ConvertProgressDialog
import app.tasks3.TaskRunnable
import app.textfield.FadeIconDelegate
import zalrorio.scan.pdf.scanner.free.view.CaptureButton
import zalrorio.scan.pdf.scanner.free.view.seekbar.BubbleSeekBar
import zalrorio.scan.pdf.scanner.free.R

// Shared animator listener whose behaviour is chosen by [type].
class TaggedAnimatorUpdater(
    val target: Any?,
    val type: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val o = this.target
        when (this.type) {
            0 -> {
                // The scrubber's scale and the seek bounds are private to the library's view:
                // they are set and read by their names there.
                val bar = o as DefaultTimeBar
                // The animated float is written directly into the field, and only the seek bounds
                // rectangle is invalidated so that it redraws.
                DefaultTimeBar::class.java.getDeclaredField("scrubberScale").apply { isAccessible = true }.setFloat(bar, animation.animatedValue as Float)
                bar.invalidate(DefaultTimeBar::class.java.getDeclaredField("seekBounds").apply { isAccessible = true }.get(bar) as android.graphics.Rect)
            }
            1 -> {
                val controls = o as ControlsAnimator
                val value = animation.animatedValue as Float
                controls.leadingView?.alpha = value
                controls.centerView?.alpha = value
                controls.trailingView?.alpha = value
            }
            // This branch uses the fraction, not the value. The view slides from -30 px at the
            // start to 0 at the end, for example -15 at fraction 0.5.
            2 -> (o as View).translationX = (1.0f - animation.animatedFraction) * -30.0f
            3 -> {
                val bar = o as BubbleSeekBar
                bar.animationValue = animation.animatedValue as Int
                bar.invalidate()
            }
            4 -> {
                val delegate = o as FadeIconDelegate
                delegate.iconView.alpha = animation.animatedValue as Float
            }
            5 -> {
                val value = animation.animatedValue as Int
                val a_ = o as ConvertProgressDialog
                // Several frames can round to the same integer, so the text update and the
                // chaining run only when the value changes.
                if (value != a_.progress) {
                    val progress = animation.animatedValue as Int
                    a_.progress = progress
                    val text = a_.progressText
                    if (text != null) {
                        text.text = a_.activity.getString(R.string.str0573, "$progress%")
                    }
                    var raw = a_.progress
                    if (raw == 100) {
                        // At 100, the dialog's follow-up runnable runs on the main thread 100 ms
                        // later.
                        Handler(Looper.getMainLooper()).postDelayed(TaskRunnable(a_, 6), 100L)
                    } else if (raw == a_.targetProgress && raw < 30) {
                        // Below 30, reaching the target chains another step of 10. From 0 it
                        // animates to 10 over 10000 ms, from 10 to 20 over 3000 ms, and from 20 to
                        // 30 over 10000 ms. At 30 the chain stops.
                        raw += 10
                        a_.animateProgress(raw, if (raw == 20) 3000L else 10000L)
                    }
                }
            }
            else -> {
                val button = o as CaptureButton
                button.setProgress(animation.animatedValue as Float)
                // postInvalidate queues the redraw through the view, so it also works when called
                // off the UI thread.
                button.postInvalidate()
            }
        }
    }
}
