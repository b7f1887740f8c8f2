/*
 * Decides, once a launched activity returns, whether to retry the batch or show the network error
 * again. The returned result is ignored. If the active network has Wi-Fi or cellular transport,
 * any open network-error dialog is dismissed and the stored retry action runs. Otherwise the
 * activity's network error is shown again with the three stored arguments.
 */
package app.batch.adapter

import android.net.ConnectivityManager
import androidx.activity.result.ActivityResult
import app.filter.FilterType
import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity

/** Retries the batch once the user returns with a working connection, otherwise shows the network error again. */
class NetworkSettingsResultListener(
    val `$batchActivity`: BatchEditAiDocumentActivity,
    val `$retryAction`: BatchEditAiDocumentActivity.RetryAction,
    val `$showNetworkError`: Boolean,
    val `$useAuto`: Boolean,
    val `$processMode`: FilterType,
) : BaseAppActivity.ActivityResultCallback {

    override fun onResult2(result: ActivityResult) {
        val context = `$batchActivity`
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // Transport 1 is Wi-Fi and 0 is cellular, so a network with only other transports counts
        // as offline here.
        if (networkCapabilities != null && (networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(0))) {
            val netErrorDialog = context.netErrorDialog
            if (netErrorDialog != null) {
                netErrorDialog.dismiss()
            }
            (`$retryAction`).retry()
            // Returning here keeps the error dialog from being shown again right after the retry
            // starts.
            return
        }

        context.showNetError(`$showNetworkError`, `$useAuto`, `$processMode`)
    }

}
