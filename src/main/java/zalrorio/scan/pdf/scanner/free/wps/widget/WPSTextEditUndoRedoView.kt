/*
 * A compound toolbar for the text editor that offers undo, withdraw and restore buttons, a
 * withdraw hint, and a hidden Lottie loading animation. updateState sets which controls are
 * enabled and dimmed. It keeps the last state so it can log an analytics event each time withdraw
 * or restore becomes available. Taps on the four controls go through throttled click handlers to
 * whatever SelectionListener is set at tap time.
 */
package zalrorio.scan.pdf.scanner.free.wps.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.analytics.AnalyticsTracker
import app.callback2.SelectionListener
import app.compat.ViewUtils
import app.debug.click.ViewAnimationListener
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.view.SubscribeImageView

class WPSTextEditUndoRedoView
    @JvmOverloads
    constructor(
        private val context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
    ) : FrameLayout(context, attrs, defStyle) {
        val undoContainer: View?
        val withdrawButton: View?
        val restoreButton: View?
        val withdrawHint: View?
        val subscribeIcon: SubscribeImageView?
        val loadingAnimation: LottieAnimationView?
        var canWithdraw = false
        // These hold the last state passed to updateState, which compares them with the new state
        // to spot a switch from unavailable to available.
        var canRestore = false

        // Set once the matching "show" event has been logged.
        var withdrawShown = false
        var restoreShown = false
        var listener: SelectionListener? = null

        init {
            // With attachToRoot true, inflate returns this view itself, so the lookups below
            // search the whole inflated tree.
            val view = LayoutInflater.from(context).inflate(R.layout.view_wps_text_edit_undo_redo, this, true)
            ViewUtils.setViewListener(view, ViewAnimationListener(2))

            undoContainer = view.findViewById(R.id.rlUndo)
            withdrawButton = view.findViewById(R.id.rlWithdraw)
            restoreButton = view.findViewById(R.id.rlRestore)
            withdrawHint = view.findViewById(R.id.tvWithdrawHint)
            subscribeIcon = view.findViewById(R.id.ivSubscribe)

            // Both flags are still false here, so this call logs no event and starts withdraw,
            // restore and the hint disabled at half opacity, with the subscribe icon not allowed.
            updateState(canWithdraw = canRestore, canRestore = canWithdraw)

            loadingAnimation = view.findViewById(R.id.animation_view)
            loadingAnimation?.setAnimation("loading_unlock.json")
            // The animation is prepared but kept hidden, and nothing in this class shows it.
            loadingAnimation?.visibility = View.GONE

            // Each handler reads listener when the click happens, so a listener set later through
            // setOnWPSEditUndoRedoListener still receives clicks. While listener is null, clicks
            // do nothing. The listener's four callbacks are, in order, undo, withdraw, restore and
            // the withdraw hint.
            undoContainer?.let { ViewUtils.setThrottledClick(it, 600L) { listener?.onSelectA() } }
            withdrawButton?.let { ViewUtils.setThrottledClick(it, 600L) { listener?.onSelectB() } }
            restoreButton?.let { ViewUtils.setThrottledClick(it, 600L) { listener?.onSelectC() } }
            withdrawHint?.let { ViewUtils.setThrottledClick(it, 600L) { listener?.onSelectD() } }
        }

        fun updateState(
            canWithdraw: Boolean,
            canRestore: Boolean,
        ) {
            // Example: going from false to true logs withdraw_show once, a repeated true logs
            // nothing, and true, false, true logs it again.
            if (!this.canWithdraw && canWithdraw) {
                AnalyticsTracker.logAction("wordedit", "wordedit_withdraw_show")
                withdrawShown = true
            }
            if (!this.canRestore && canRestore) {
                AnalyticsTracker.logAction("wordedit", "wordedit_restore_show")
                restoreShown = true
            }
            this.canWithdraw = canWithdraw
            this.canRestore = canRestore

            withdrawButton?.isEnabled = canWithdraw
            withdrawButton?.alpha = if (canWithdraw) 1.0f else 0.5f

            restoreButton?.isEnabled = canRestore
            restoreButton?.alpha = if (canRestore) 1.0f else 0.5f

            // The hint and the subscribe icon follow canWithdraw, not canRestore.
            withdrawHint?.isEnabled = canWithdraw
            withdrawHint?.alpha = if (canWithdraw) 1.0f else 0.5f
            subscribeIcon?.setAllowShow(canWithdraw)
        }

        fun setOnWPSEditUndoRedoListener(listener: SelectionListener) {
            // Replaces any earlier listener; this is the same field the constructor's click
            // handlers read.
            this.listener = listener
        }

        companion object {
            const val NO_FLAGS = 0
        }
    }
