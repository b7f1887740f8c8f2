package app.filter

import android.animation.ValueAnimator
import android.view.View

/** Scales [target] on both axes to the animator's current Float value; [kind] tags the caller. */
class ScaleUpdateListener(val target: View, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val scale = animation.animatedValue as Float
        target.scaleX = scale
        target.scaleY = scale
    }
}
