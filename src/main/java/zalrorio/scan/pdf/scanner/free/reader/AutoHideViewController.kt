/*
 * Toggles which of two views is shown inside a container, using a task posted to the main thread.
 * restartHideTimer shows the primary view and reschedules hideTask. When the task fires,
 * updateVisibility hides the primary view and shows the secondary view and the container only if
 * condition allows it. forceVisible makes it keep the primary view instead. All fields are set
 * from outside; if the views are null the calls change nothing, and if condition is null the
 * container is hidden.
 */
package zalrorio.scan.pdf.scanner.free.reader

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

/**
 * Switches between a primary and a secondary view inside a container.
 * [restartHideTimer] shows the primary view and runs [hideTask] after [delayMillis].
 */
class AutoHideViewController() {
    var primaryView: View? = null
    var secondaryView: View? = null
    var container: ViewGroup? = null
    /**
     * The handler is bound to the main looper, so hideTask runs on the UI thread, where view
     * visibility may be changed.
     */
    val handler = Handler(Looper.getMainLooper())
    val hideTask: Runnable = Runnable { updateVisibility() }
    val delayMillis: Long = 2000
    var locked = false
    var forceVisible = false
    var condition: VisibilityCondition? = null


    /**
     * Hides the container unless locked is true and forceVisible is false.
     */
    fun hideContainerIfIdle() {
        if (!locked || forceVisible)
            container?.setVisibility(View.GONE)
    }

    fun updateVisibility() {
        if (forceVisible) {
            showPrimaryView()
            return
        }

        primaryView?.setVisibility(View.GONE)

        if (!forceVisible && condition?.isContainerAllowed() == true) {
            secondaryView?.setVisibility(View.VISIBLE)
            container?.setVisibility(View.VISIBLE)
        } else {
            container?.setVisibility(View.GONE)
        }
    }

    fun showPrimaryView() {
        secondaryView?.setVisibility(View.GONE)

        // If condition is null the primary view keeps whatever visibility it already had, because
        // the null check fails.
        if (condition?.isPrimaryAllowed() == true) {
            primaryView?.setVisibility(View.VISIBLE)
        }

        if (!forceVisible && condition?.isContainerAllowed() == true)
            container?.setVisibility(View.VISIBLE)
        else
            container?.setVisibility(View.GONE)
    }

    fun restartHideTimer() {
        showPrimaryView()
        // Removing the pending task before posting makes repeated calls push the hide back instead
        // of stacking it; calls at 0 ms and 1500 ms hide once, at 3500 ms.
        handler.removeCallbacks(hideTask)
        handler.postDelayed(hideTask, delayMillis)
    }

    interface VisibilityCondition {
        fun isPrimaryAllowed(): Boolean
        fun isContainerAllowed(): Boolean
    }
}
