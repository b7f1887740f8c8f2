/*
 * Fits the feedback screen around the system bars. The status-bar height becomes the spacer's
 * height and the container's top padding, and the navigation-bar insets become the container's
 * other paddings, each capped at 100dp. The content view's top padding is set to zero, and the
 * insets are returned unchanged.
 */
package app.ui.dispatch

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackActivity

/**
 * Applies status and navigation bar insets to the feedback screen, each capped at 100dp.
 */
class InsetsPaddingListener(
    val activity: FeedbackActivity,
    val spacer: View,
    val container: ViewGroup,
    val contentView: ViewGroup) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Worked example: at density 3.0 this is 300.5 truncated to 300px, so a 320px status bar
        // is applied as 300.
        val maxTopInset = (activity.resources.displayMetrics.density * 100.0f + 0.5).toInt()
        val stableInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        val appliedTopInset = if (stableInsets.top > maxTopInset) maxTopInset else stableInsets.top
        // A spacer with no layout params yet throws here instead of being sized.
        val spacerLayoutParams = spacer.layoutParams
            ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
        spacerLayoutParams.height = appliedTopInset
        // Assigning the params again makes the spacer request a layout with its new height.
        spacer.layoutParams = spacerLayoutParams
        val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        // The same 100dp cap, computed again for the navigation-bar sides.
        val hardLimit = (100.0f * activity.resources.displayMetrics.density + 0.5).toInt()
        val leftPadding = if (systemBarInsets.left > hardLimit) hardLimit else systemBarInsets.left
        val rightPadding = if (systemBarInsets.right > hardLimit) hardLimit else systemBarInsets.right
        val bottomPadding = if (systemBarInsets.bottom > hardLimit) hardLimit else systemBarInsets.bottom
        container.setPadding(leftPadding, appliedTopInset, rightPadding, bottomPadding)
        // Only contentView's top padding changes. Its other sides keep their current values.
        contentView.setPadding(contentView.paddingLeft, 0, contentView.paddingRight, contentView.paddingBottom)
        return insets
    }
}
