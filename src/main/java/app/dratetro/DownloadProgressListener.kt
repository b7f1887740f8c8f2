/*
 * Reacts to the end of a feature download started by the pass check. Either outcome removes this
 * listener from the registry. A failure shows a download-failed toast only when it arrives within
 * 400 ms of the start time.
 */
package app.dratetro

import app.pack.MonotonicClock
import dynamicfeature.DownloadState
import dynamicfeature.LoaderCallback
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.hideLoading
import zalrorio.scan.pdf.scanner.free.utils.showToast

/** Listener for dynamic feature download progress. */
class DownloadProgressListener(
    private val startTime: Long,
    private val loadingController: LoadingAnimationController
) : LoaderCallback {
    /**
     * Progress is ignored here, while the controller's own listener dims the views and runs the
     * spinner.
     */
    override fun showProgress(percent: Int, duration: Long) {}
    override fun onDownloadFailed(error: DownloadState.DownloadFailed) {
        DynamicLoadRegistry.listeners.remove(this)
        // Strictly increasing timestamp
        var now = System.currentTimeMillis()
        // The stamp is kept strictly above the shared last value, so two calls in the same
        // millisecond still get increasing times.
        val last = MonotonicClock.lastTimeMonotonic
        if (now > last) {
            MonotonicClock.lastTimeMonotonic = now
        } else {
            now = last + 1
            MonotonicClock.lastTimeMonotonic = now
        }
        // Example: a start of 1000 and a failure at 1300 give 300, so the toast shows. A failure
        // at 1500 gives 500, and nothing is shown.
        if (now - startTime < 400) {
            hideLoading()
            val ctx = loadingController.activity
            showToast(ctx, ctx.getString(R.string.download_failed))
        }
    }
    override fun onSuccess() {
        DynamicLoadRegistry.listeners.remove(this)
    }
}
