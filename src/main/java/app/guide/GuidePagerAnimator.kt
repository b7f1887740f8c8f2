/*
 * Scrolls a ViewPager2 to a page by running a 600 ms accelerate-decelerate ValueAnimator over the
 * pixel distance. ScrollAnimationListener wraps the run in a fake drag, and DragUpdateListener
 * receives each animated value.
 */
package app.guide

import anim.DragUpdateListener
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2
import helpers.StringUtils
import kotlin.jvm.internal.Ref

object GuidePagerAnimator {

    @JvmStatic
    fun smoothScrollToPage(pager: ViewPager2, ctx: Context?, targetPosition: Int) {
        val accInterp = AccelerateDecelerateInterpolator()
        val viewWidth = pager.width

        // Any non-idle state (0 is idle) returns without animating, so this never overlaps a user
        // drag or a running scroll.
        if (pager.scrollState != 0) return

        val pagerWidth = viewWidth - pager.paddingStart - pager.paddingEnd

        // Example: width 1080 with no padding, moving from page 1 to 3, gives 2160 px.
        val distance = (targetPosition - pager.currentItem) * pagerWidth

        val layoutDir: Int
        layoutDir = if (Build.VERSION.SDK_INT >= 24) {
            // ctx must be non-null on both paths.
            TextUtils.getLayoutDirectionFromLocale(StringUtils.getLocale(ctx!!))
        } else {
            @Suppress("DEPRECATION")
            TextUtils.getLayoutDirectionFromLocale(ctx!!.resources.configuration.locale)
        }

        // The distance is negated for right-to-left locales, so the drag runs the other way.
        val finalDistance = if (layoutDir == View.LAYOUT_DIRECTION_RTL) -distance else distance

        val animator = ValueAnimator.ofInt(0, finalDistance)
        val viewPagerRef = Ref.IntRef()

        animator.addUpdateListener(DragUpdateListener(2, pager, viewPagerRef))
        animator.addListener(ScrollAnimationListener(pager))
        animator.setInterpolator(accInterp)
        animator.setDuration(600L)
        animator.start()
    }
}
