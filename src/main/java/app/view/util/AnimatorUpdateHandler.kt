/*
 * A single ValueAnimator update listener serves several animations. The target and extra fields
 * carry whatever objects the chosen kind casts them to, and a mismatch throws ClassCastException
 * on the first frame. Kind 0 invalidates a parent view, kind 1 raises a progress ring, and kind 2
 * hands off to b1_2.a. Any other kind moves a shape's corners and redraws it.
 */
package app.view.util

import android.animation.ValueAnimator
import android.view.View
import app.filter.ProgressRingController
import com.inmobi.media.b1_2
import com.inmobi.media.i8_2
import ia.m_2
import j.s_2
import zalrorio.scan.pdf.scanner.free.view.CircularProgressView as CircleRingView
import zalrorio.scan.pdf.scanner.free.view.QuadrilateralAnimationView

// Shared update listener; kind selects which animation is being driven
class AnimatorUpdateHandler(val kind: Int, val target: Any?, val extra: Any?) :
        ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(anim: ValueAnimator) {
        when (kind) {
            0 -> {
                ((target as s_2.c).`this$0`.e.parent as View).invalidate()
            }
            1 -> {
                val curProgress = anim.animatedValue as Float
                val controller = target as ProgressRingController
                val newProgress = ProgressRingController.mapProgress(curProgress)
                // Only a larger mapped value is applied, so the ring never moves backwards. For
                // example, with maxProgress 40 a mapped 35 is ignored, while 50 updates both the
                // controller and the view.
                if (newProgress > controller.maxProgress) {
                    controller.maxProgress = newProgress
                    (extra as CircleRingView).progress = newProgress
                }
            }
            2 -> b1_2.a(target as i8_2, extra as View, anim)
            else -> {
                val factor = anim.animatedValue as Float
                val k = target as QuadrilateralAnimationView
                @Suppress("UNCHECKED_CAST")
                val start = extra as Array<QuadrilateralAnimationView.Corner>
                // extra must hold at least as many starting corners as k.corners has. Each corner
                // takes its new x and y from its start value, its end value and the animated
                // factor, and the path is rebuilt before the redraw.
                for (i in k.corners.indices) {
                    val l = k.corners[i]
                    val r = start[i]
                    val x = r.x
                    val c = k.endCorners[i]
                    l.x = m_2.d(c.x, x, factor, x)
                    val y = r.y
                    l.y = m_2.d(c.y, y, factor, y)
                }
                k.updatePath()
                k.invalidate()
            }
        }
    }
}
