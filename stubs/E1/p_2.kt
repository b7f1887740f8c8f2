// A stand-in for an obfuscated button-bar class of a library bundled in the app's build (the app's
// code names only this), because that library is not part of this build: it holds the bar's views
// and animations, which the app's dispatcher lays out.
package E1

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.View
import android.view.ViewGroup

/**
 * A row of buttons ([f]) inside the view [a] that moves the buttons that do not fit into an
 * overflow container ([g]) behind a "more" button ([k]); [i] is the row's leading view, [h] a view
 * whose show animation ([r]) takes over from its hide animation ([q]) once everything fits.
 */
class p_2(@JvmField val a: View) {
    @JvmField var f: ViewGroup? = null
    @JvmField var g: ViewGroup? = null
    @JvmField var h: View? = null
    @JvmField var i: View? = null
    @JvmField var k: View? = null
    @JvmField val q: Animator = AnimatorSet()
    @JvmField val r: Animator = AnimatorSet()

    companion object {
        /** The width [view] takes in the row, margins included; 0 for none or a gone view. */
        @JvmStatic
        fun c(view: View?): Int {
            if (view == null || view.visibility == View.GONE) return 0
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            return view.measuredWidth + (params?.leftMargin ?: 0) + (params?.rightMargin ?: 0)
        }
    }
}
