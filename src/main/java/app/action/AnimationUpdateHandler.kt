/*
 * Routes ValueAnimator ticks to one of two effects chosen by mode. In mode 0 an integer tick
 * becomes a 0–1 fraction in a FloatRef and is also reported as a raw value to a progress listener.
 * In any other mode a float tick is used as elevation on a shape drawable and on the app bar's
 * status bar foreground, then pushed to the app bar's lift listeners, which are read by
 * reflection. The animator must emit Int values in mode 0 and Float values in other modes, or the
 * casts fail.
 */
package app.action

import android.animation.ValueAnimator
import com.google.android.material.appbar.AppBarLayout
import kotlin.jvm.internal.Ref
import com.google.android.material.shape.MaterialShapeDrawable
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil

/**
 * Mode 0 expects a FloatRef target and a ProgressListener owner. Any other mode expects an
 * AppBarLayout and a MaterialShapeDrawable, and other types throw ClassCastException.
 */
class AnimationUpdateHandler(
    private val mode: Int,
    private val target: Any?,
    private val owner: Any?
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                // For example, a tick of 45 stores 0.45 in the ref and reports 45 to the listener,
                // the same percent scale CompressProgressListener uses.
                val value = animation.animatedValue as Int
                (target as Ref.FloatRef).element = value.toFloat() / 100
                (owner as CompressUtil.ProgressListener).onProgress(value.toFloat())
            }
            else -> updateAppBarOffset(target as AppBarLayout, animation.animatedValue as Float, owner as MaterialShapeDrawable)
        }
    }

    private fun updateAppBarOffset(appBarLayout: AppBarLayout, value: Float, collapsingLayout: MaterialShapeDrawable) {
        val f = value.toFloat()
        collapsingLayout.setElevation(f)
        val background = appBarLayout.statusBarForeground
        if (background is MaterialShapeDrawable) {
            background.setElevation(f)
        }
        // The tint color is read once, and both listener loops receive that same color.
        val color = collapsingLayout.resolvedTintColor
        // getDeclaredField throws NoSuchFieldException if AppBarLayout has no field with this
        // exact name.
        for (callback in appBarLayout.field<List<AppBarLayout.LiftOnScrollListener>>("liftOnScrollListeners")) {
            callback.onUpdate(f, color)
        }
        for (callback in appBarLayout.field<Set<AppBarLayout.LiftOnScrollProgressListener>>("liftProgressListeners")) {
            // The third argument is lift progress. For example, an elevation of 4 over a full
            // appBarElevation of 8 gives 0.5.
            callback.onUpdate(f, color, value / appBarLayout.field<Float>("appBarElevation"))
        }
    }

    // AppBarLayout keeps its lift listeners and full elevation private, with no public getter.
    @Suppress("UNCHECKED_CAST")
    private fun <T> AppBarLayout.field(name: String): T =
        AppBarLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
}
