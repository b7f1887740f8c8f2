package app.guide

import android.animation.Animator
import androidx.viewpager2.widget.ViewPager2

/**
 * Calls pager.beginFakeDrag() when the animation starts and pager.endFakeDrag() when it ends. A cancel calls neither.
 */
class ScrollAnimationListener(private val pager: ViewPager2) : Animator.AnimatorListener {

    override fun onAnimationStart(anim: Animator) {
        pager.beginFakeDrag()
    }

    override fun onAnimationEnd(anim: Animator) {
        pager.endFakeDrag()
    }

    override fun onAnimationCancel(anim: Animator) {}

    override fun onAnimationRepeat(anim: Animator) {}
}
