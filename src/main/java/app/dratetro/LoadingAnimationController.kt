/*
 * Keeps a loading overlay in step with the dynamic-feature load. While loading, three views are
 * dimmed to half alpha and a spinner turns. When the load ends, fails or finishes, the views
 * return to full alpha and the spinner stops. Updates come from registry state changes through
 * onStateChanged and from download callbacks through listener, and register hooks up both.
 * startCheck sets the registry active and marks the controller attached, and only then runs the
 * pass check.
 */
package app.dratetro

import android.animation.ValueAnimator
import android.view.View
import app.anim.AnimatorUpdateDispatcher
import app.base2.BaseAppActivity
import app.log.Logger2
import dynamicfeature.DownloadState
import dynamicfeature.CallbackInvokeCoroutine
import dynamicfeature.LoadState
import dynamicfeature.LoaderCallback
import kotlinx.coroutines.launch
import popup.ExpandArrowHolder

class LoadingAnimationController(val activity: BaseAppActivity) : DynamicLoadRegistry.LoadStateObserver, ExpandArrowHolder {
    var overlayView: View? = null
    /** The spinner that [spinnerAnimator] turns. */
    override var arrowView: View? = null
    var secondaryView: View? = null
    var primaryView: View? = null
    /** Set once a check has started; [register] then also adds this as a state observer. */
    var attached: Boolean = false

    /**
     * Turns once per second from 0 to 360 and repeats until it is cancelled. Updates go to
     * AnimatorUpdateDispatcher with this controller and 5.
     */
    val spinnerAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 1000L
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener(AnimatorUpdateDispatcher(this@LoadingAnimationController, 5))
    }

    override fun onStateChanged() {
        refreshViews()
    }

    fun refreshViews() {
        // Views stay untouched until startCheck has set the registry active.
        if (!DynamicLoadRegistry.active) return

        // A loaded feature wins over the reported state, so the views are restored even if the
        // state still reads Loading.
        if (DynamicLoadRegistry.isLoaded(activity)) {
            spinnerAnimator.cancel()
            overlayView?.alpha = 1.0f
            secondaryView?.alpha = 1.0f
            primaryView?.visibility = View.GONE
        } else {
            // Only Loading dims the views. Every other state restores them.
            when (CallbackInvokeCoroutine.getState()) {
                LoadState.Loading -> {
                    primaryView?.visibility = View.VISIBLE
                    overlayView?.alpha = 0.5f
                    secondaryView?.alpha = 0.5f
                    if (!spinnerAnimator.isRunning) spinnerAnimator.start()
                }
                else -> {
                    spinnerAnimator.cancel()
                    overlayView?.alpha = 1.0f
                    secondaryView?.alpha = 1.0f
                    primaryView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * PassCheckCoroutine reads the 0.5 overlay alpha as a sign that a check is already showing. If
     * these values change, that check must change with them.
     */
    val listener = object : LoaderCallback {
        override fun showProgress(percent: Int, duration: Long) {
            if (!DynamicLoadRegistry.active) return
            Logger2.log("loadDynamicloadSo Progress percent: $percent duration: $duration")
            primaryView?.visibility = View.VISIBLE
            overlayView?.alpha = 0.5f
            secondaryView?.alpha = 0.5f
            if (!spinnerAnimator.isRunning) spinnerAnimator.start()
        }
        override fun onDownloadFailed(error: DownloadState.DownloadFailed) {
            spinnerAnimator.cancel()
            overlayView?.alpha = 1.0f
            secondaryView?.alpha = 1.0f
            primaryView?.visibility = View.GONE
        }
        override fun onSuccess() {
            spinnerAnimator.cancel()
            overlayView?.alpha = 1.0f
            secondaryView?.alpha = 1.0f
            primaryView?.visibility = View.GONE
        }
    }

    fun register() {
        // The membership checks keep repeated register calls from adding duplicates.
        if (listener !in DynamicLoadRegistry.listeners) DynamicLoadRegistry.listeners.add(listener)
        if (attached) {
            if (this !in DynamicLoadRegistry.stateObservers) DynamicLoadRegistry.stateObservers.add(this)
        }
        // Applies the current state at once, without waiting for the next callback.
        refreshViews()
    }

    companion object {
        /** Entry point into the dynamic-feature check. */
        fun startCheck(controller: LoadingAnimationController, onResult: (Boolean) -> Unit) {
            DynamicLoadRegistry.active = true
            controller.attached = true
            val p = PassCheckCoroutine(controller, "dratetro_more", onResult)
            // The check suspends, so it runs in a coroutine launched on the activity.
            controller.activity.launch {
                p.run()
            }
        }
    }
}
