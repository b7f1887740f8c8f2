package app.guide

import android.animation.Animator
import androidx.viewpager2.widget.ViewPager2

/**
 * Calls pager.a() when the animation starts and pager.b() when it ends. A cancel calls neither.
 */
class ScrollAnimationListener(private val pager: ViewPager2) : Animator.AnimatorListener {

    override fun onAnimationStart(anim: Animator) {
        pager.a()
    }

    override fun onAnimationEnd(anim: Animator) {
        pager.b()
    }

    override fun onAnimationCancel(anim: Animator) {}

    override fun onAnimationRepeat(anim: Animator) {}
}
