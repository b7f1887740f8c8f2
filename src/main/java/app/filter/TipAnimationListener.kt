package app.filter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.constraintlayout.widget.Group
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterSubscribeHelper

/**
 * Ends the unlock tip's slide-out: once it finished (not cancelled) the tip is hidden and its
 * views are put back in place for the next show.
 */
class TipAnimationListener(
    private val cancelled: Ref.BooleanRef,
    private val helper: FilterSubscribeHelper,
    private val group: Group,
    private val views: List<View>
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        cancelled.element = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (helper.tipAnimator === animation) helper.tipAnimator = null
        if (cancelled.element) return
        helper.host.tipBadge?.visibility = View.GONE
        group.visibility = View.GONE
        FilterSubscribeHelper.setGroupViewsSelected(group, false)
        views.forEach {
            it.translationY = 0f
            it.alpha = 1f
        }
    }
}
