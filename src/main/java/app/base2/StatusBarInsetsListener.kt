/*
 * Turns window insets into the placeholder height and the content padding set up by
 * BaseAppActivity.onCreate. The top inset, capped at 100dp and raised to the activity's minimum,
 * sizes the placeholder and becomes the content's top padding. The left, right and bottom insets
 * are capped the same way. Afterwards the decor's top padding is set to zero and the activity's
 * onApplyInsets hook runs.
 */
package app.base2

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class StatusBarInsetsListener(
    private val activity: BaseAppActivity,
    private val baseActivity: BaseAppActivity,
    private val contentView: View,
    private val contentGroup: ViewGroup,
    private val decorGroup: ViewGroup
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val displayMetrics = activity.resources.displayMetrics

        // Cap the placeholder height at 100dp
        val maxStatusBarHeightPx = (100 * displayMetrics.density + 0.5).toInt()
        val systemBars = insets.getInsets(1)
        val rawStatusBarHeight = systemBars.top
        val statusBarHeight = if (rawStatusBarHeight > maxStatusBarHeightPx) maxStatusBarHeightPx else rawStatusBarHeight

        // Never go below the minimum height defined by the subclass
        val minNavigationHeight = baseActivity.getMinNavigationHeight()
        val resolvedStatusBarHeight = if (statusBarHeight < minNavigationHeight) minNavigationHeight else statusBarHeight

        contentView.layoutParams = contentView.layoutParams.apply { height = resolvedStatusBarHeight }

        // Cap the side and bottom insets at 100dp
        val sysBarsInsets = insets.getInsets(2)
        val maxNavInsetPx = (100 * displayMetrics.density + 0.5).toInt()
        val cappedLeft   = if (sysBarsInsets.left   > maxNavInsetPx) maxNavInsetPx else sysBarsInsets.left
        val cappedRight  = if (sysBarsInsets.right  > maxNavInsetPx) maxNavInsetPx else sysBarsInsets.right
        val cappedBottom = if (sysBarsInsets.bottom > maxNavInsetPx) maxNavInsetPx else sysBarsInsets.bottom

        // On the feedback screen, use the keyboard inset while it is showing
        val effectiveBottom = if (baseActivity.isFeedbackScreen()) {
            val imeHeight = insets.getInsets(8).bottom
            // The keyboard inset is not capped: 900 px replaces a capped bottom of 48.
            if (imeHeight > 0) imeHeight else cappedBottom
        } else {
            cappedBottom
        }

        contentGroup.setPadding(cappedLeft, resolvedStatusBarHeight, cappedRight, effectiveBottom)
        // Reset the top padding of the decor view
        decorGroup.setPadding(decorGroup.paddingLeft, 0, decorGroup.paddingRight, decorGroup.paddingBottom)

        baseActivity.onApplyInsets(insets)
        // Returned unchanged and not consumed.
        return insets
    }
}
