package app.threading

import android.animation.Animator
import android.util.Log

/**
 * Logs the animator events that a listener does not act on (cancel, repeat, start), at debug level.
 * The three name sets are the ones the listeners call.
 */
object AnimatorLogger {
    private const val TAG = "AnimatorLogger"

    private fun log(event: String, animator: Animator) {
        Log.d(TAG, "$event: $animator")
    }

    fun onCancel(animator: Animator) = log("cancel", animator)
    fun onRepeat(animator: Animator) = log("repeat", animator)
    fun onStart(animator: Animator) = log("start", animator)

    fun logCancel(animator: Animator) = onCancel(animator)
    fun logRepeat(animator: Animator) = onRepeat(animator)
    fun logStart(animator: Animator) = onStart(animator)

    fun onAnimationCancel(animator: Animator) = onCancel(animator)
    fun onAnimationRepeat(animator: Animator) = onRepeat(animator)
    fun onAnimationStart(animator: Animator) = onStart(animator)
}
