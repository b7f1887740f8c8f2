/*
 * When an activity result returns, rechecks the active network's transports. Depending on them, it
 * either posts a DispatchTask built from the activity and callback to the main thread, or shows
 * the network error dialog with the stored force and appendHeaders.
 */
package app.removebg.listeners

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity
import app.task.DispatchTask

class NetworkCheckCallback(
    val activity: BaseEraseActivity,
    val appendHeaders: Boolean,
    val force: Int,
    val callback: BaseEraseActivity.RemoveBgPendingAction,
) : BaseAppActivity.ActivityResultCallback {
    // Continues after a short delay when Wi-Fi or cellular is available, otherwise shows the network error dialog
    override fun onResult2(it: ActivityResult) {
        val cm: ConnectivityManager =
            activity.getSystemService("connectivity") as ConnectivityManager
        // With no active network, getActiveNetwork returns null and the capabilities come back
        // null, so the error dialog is shown; the ActivityResult itself is never read.
        val caps: NetworkCapabilities? = cm.getNetworkCapabilities(cm.getActiveNetwork())
        if (caps != null && (caps.hasTransport(1) || caps.hasTransport(0))) {
            Handler(Looper.getMainLooper()).postDelayed(DispatchTask(20, activity, callback), 200L)
            return
        }
        activity.showNetErrorDialog(force, appendHeaders)
        return
    }
}
