package anim

import android.animation.ValueAnimator
import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref

/**
 * Turns an animated pixel offset into a fake drag of a ViewPager2 (kind 2): each frame drags the
 * pager by the change since the previous frame, kept in last. The pager must be in a fake drag.
 */
class DragUpdateListener(
    private val kind: Int,
    private val pager: ViewPager2,
    private val last: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        // Dragging by a negative offset moves the pages forward.
        pager.fakeDragBy(-(value - last.element).toFloat())
        last.element = value
    }
}
