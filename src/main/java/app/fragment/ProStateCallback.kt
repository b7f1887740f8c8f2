/*
 * Handles the result of the pro-state check for a share dialog. When shouldShowPurchase returns
 * true, it dismisses any waiting dialog and starts the pending share. Otherwise it opens the
 * subscription screen and installs a CameraHolder result callback first, so the callback is
 * already in place when the result returns.
 */
package app.fragment

import app.iap.IapRepo
import callbacks.CameraHolder
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

class ProStateCallback(
    val host: ShareFileDialog
) : AdRequestContext.ParseListener {
    override fun onProStateChecked() {
        val activity = host.activity
        if (IapRepo.factory.getInstance(activity).shouldShowPurchase(RemoteConfig.companion.getInstance().isSupportSubscriptionRegion(activity))) {
            host.waitingDialog?.dismissSafely()
            host.startShare(host.pendingFiles, host.pendingMode)
        } else {
            val intent = SubscribeBaseActivity.createIntent(activity, 7, "wm1")
            activity.resultCallback = CameraHolder(host, 2)
            activity.resultLauncher.launch(intent)
        }
    }
}
