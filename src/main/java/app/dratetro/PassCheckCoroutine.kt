package app.dratetro

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import app.pack.MonotonicClock
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import zalrorio.scan.pdf.scanner.free.R

/**
 * A loaded feature gives onResult(true); otherwise an online device waits for the download and an
 * offline device gets a retry dialog.
 */
class PassCheckCoroutine(
    private val loadingController: LoadingAnimationController,
    private val password: String,
    private val onResult: (Boolean) -> Unit
) {
    suspend fun run() {
        val activity = loadingController.activity

        // If overlay faded to 50 % alpha a previous check is still showing —
        // do not start another one.
        if (loadingController.overlayView?.alpha == 0.5f) return

        // Start the feature load if possible and not already loaded
        if (!DynamicLoadRegistry.isLoaded(activity) && isNetworkAvailable(activity)) {
            // The load is started only when online; offline, the check later falls through to the
            // error dialog.
            DynamicLoadRegistry.startLoad(activity)
        }

        // Check the pass first where required; stop if it is rejected
        if (DynamicLoadRegistry.canDownload(activity)) {
            // A rejected pass ends the check without calling onResult.
            val ok = DynamicLoadRegistry.checkPassword(activity, password)
            if (!ok) return
        }

        if (DynamicLoadRegistry.isLoaded(activity)) {
            onResult(true)
            return
        }

        // Re-check the overlay — it might have gone to 50 % alpha again
        if (loadingController.overlayView?.alpha == 0.5f) return

        // Not loaded yet — either wait for download (online) or show an error dialog (offline).
        if (isNetworkAvailable(activity)) {
            // Strictly increasing timestamp
            var now = System.currentTimeMillis()
            // This keeps stamps strictly increasing across calls: if the clock reads 1000 and the
            // last stamp was 1000, this call uses 1001.
            val last = MonotonicClock.lastTimeMonotonic
            if (now > last) {
                MonotonicClock.lastTimeMonotonic = now
            } else {
                now = last + 1
                MonotonicClock.lastTimeMonotonic = now
            }
            // The listener measures a failure's delay from this stamp.
            val cb = DownloadProgressListener(now, loadingController)
            DynamicLoadRegistry.waitForLoad(activity, cb, false)
        } else {
            // The loading state shows for about 200 ms before the dialog appears.
            loadingController.primaryView?.visibility = View.VISIBLE
            loadingController.overlayView?.alpha = 0.5f
            loadingController.secondaryView?.alpha = 0.5f
            val animator = loadingController.spinnerAnimator
            if (!animator.isRunning) animator.start()
            delay(200)
            animator.cancel()
            // Restoring full alpha matters, because 0.5 alpha makes later checks return at once.
            loadingController.overlayView?.alpha = 1.0f
            loadingController.secondaryView?.alpha = 1.0f
            loadingController.primaryView?.visibility = View.GONE

            val message = activity.getString(R.string.retry_new_password)
            val dialogHolder = Ref.ObjectRef<PdfErrorDialog?>()
            val dialog = PdfErrorDialog(
                activity,
                message,
                DialogDismisser(loadingController, dialogHolder, onResult)
            )
            dialog.build()
            // The holder is filled before show, so the dismisser can reach this dialog.
            dialogHolder.element = dialog
            dialog.show()
        }
    }

    // Wi-Fi or cellular transport on the active network
    private fun isNetworkAvailable(context: Context): Boolean {
        // With no active network the capabilities are null, so this returns false; transports
        // other than Wi-Fi and cellular also count as offline.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        return networkCapabilities != null &&
            (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
    }
}
