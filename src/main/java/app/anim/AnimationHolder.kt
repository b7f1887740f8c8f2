package app.anim

import android.animation.Animator
import android.view.View

/** A hint [view] with the [animator] that draws attention to it while it is shown. */
class AnimationHolder(@JvmField val view: View, @JvmField val animator: Animator) {
    private val hideTask = Runnable {
        animator.cancel()
        view.visibility = View.GONE
    }

    /** Shows [view] and hides it again after [durationMs]. */
    fun show(view: View, durationMs: Long) {
        view.removeCallbacks(hideTask)
        view.visibility = View.VISIBLE
        view.postDelayed(hideTask, durationMs)
    }
}
