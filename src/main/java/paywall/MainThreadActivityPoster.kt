/*
 * Hides the paywall's loading dialog on the main thread once the billing side reports it is ready.
 */
package paywall

import android.os.Handler
import android.os.Looper
import iapcallback.OnReadyListener

class MainThreadActivityPoster(
    val activity:        BasePaywallActivity
):  OnReadyListener {
    override fun onReady() {
        Handler(Looper.getMainLooper()).post {
            activity.dismissLoading()
        }
    }
}
