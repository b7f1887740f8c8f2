package app.filter

import android.animation.ValueAnimator
import android.view.View

/** Slides the unlock tip's views down by [distance] and fades them out as the animation runs. */
class TipUpdateListener(private val distance: Float, private val views: List<View>) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val f = animation.animatedValue as Float
        views.forEach {
            it.translationY = distance * f
            it.alpha = 1f - f
        }
    }
}
