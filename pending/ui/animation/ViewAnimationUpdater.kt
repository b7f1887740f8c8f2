/*
 * Applies one ValueAnimator's per-frame value to a target whose type depends on kind. Kind 0 sets
 * a BubbleSeekBar's track position from an Int. Kinds 1 to 5 apply a Float to the matching target
 * type, and any other kind sets a plain View's alpha. The caller must pair kind with a target of
 * that type and an animator of that value type, or the casts throw ClassCastException on the first
 * frame.
 */
package ui.animation

import android.animation.ValueAnimator
import android.view.View
import com.google.android.material.search.e_2
import drawable.ActivityContext
import holder.AppListModel
import zalrorio.scan.pdf.scanner.free.view.TickerTextView
import zalrorio.scan.pdf.scanner.free.view.seekbar.BubbleSeekBar

/**
 * Forwards animator updates to [target]; [kind] selects how the animated value is applied.
 */
class ViewAnimationUpdater(val target: Any, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val t = target
        when (kind) {
            0 -> {
                val view = t as BubbleSeekBar
                // Kind 0 is the only branch that reads an Int, so its animator must produce
                // integer values; invalidate then asks for a redraw.
                view.mTrackTo = animation.animatedValue as Int
                view.invalidate()
            }
            1 -> {
                val v = animation.animatedValue as Float
                val btn = t as e_2
                btn.j.alpha = v
                // Cross-fade: j takes the value and p's text view takes its complement, e.g. 0.25
                // gives alphas 0.25 and 0.75.
                btn.p.getTextView().alpha = 1 - (animation.animatedValue as Float)
            }
            2 -> {
                val offset = animation.animatedValue as Float
                val state = t as ActivityContext
                // Skips both the write and the redraw when a frame repeats the previous value.
                if (state.fraction != offset) {
                    state.fraction = offset
                    state.invalidateSelf()
                }
            }
            3 -> {
                val vs = t as ArrayList<View>
                for (view in vs) {
                    view.rotation = animation.animatedValue as Float
                }
            }
            4 -> {
                val v = animation.animatedValue as Float
                val holder = t as AppListModel
                holder.fadeView.alpha = v
            }
            5 -> {
                val speed = animation.animatedValue as Float
                val view = t as TickerTextView
                view.animationProgress = speed
                // postInvalidate may be called from any thread, unlike invalidate.
                view.postInvalidate()
            }
            else -> {
                val scale = animation.animatedValue as Float
                val view = t as View
                view.alpha = scale
            }
        }
    }
}
