/*
 * Purchase listener bound to a SubscriptionPagerDialog: close and product-error events show a
 * toast, notify the dialog's result callback and close it, an exception only closes it, a restore
 * makes the dialog cancelable, and an offer choice is validated and then logged as a ratio event.
 */
package ui.dialog3

import androidx.fragment.app.FragmentActivity
import app.analytics2.IapRatioTracker
import app.analytics2.UsageTracker
import app.billing2.PurchaseListener
import app.iap.PurchaseUtils
import app.ui.feedback.ToastHelper
import iap.serverlog.CodedException

class SubscriptionListener(
    val dialog: SubscriptionPagerDialog,
    val fragmentActivity: FragmentActivity
) : PurchaseListener {
    override fun onClosed() {
        val act = dialog.hostActivity
        if (act != null) {
            ToastHelper.showToast(act)
        }
        dialog.resultCallback?.onSubscribed()
        dialog.onCloseAnimation()
    }

    override fun onProductError(tag: String) {
        dialog.hostActivity?.let { act ->
            ToastHelper.showThemedToast(act)
        }
        dialog.resultCallback?.onSubscribed()
        // The event name is the fixed sub_success_animation prefix followed by a suffix derived
        // from the tag.
        UsageTracker.reportSubSuccess("sub_success_animation" + PurchaseUtils.toEventSuffix(tag))
        dialog.onCloseAnimation()
    }

    override fun onException(iapException: CodedException) {
        dialog.onCloseAnimation()
    }

    override fun onReady() {
    }

    override fun onRestored() {
        // The dialog starts non-cancelable; this lets the user back out after a restore.
        dialog.dialog?.setCancelable(true)
    }

    override fun onOfferSelected(tag: String, productId: String, basePlanId: String, providerId: String, price: String) {
        PurchaseListener.Defaults.validateOffer(tag, productId, basePlanId, providerId, price)
        val module = IapRatioTracker.Module.Other
        val subModule = IapRatioTracker.SubModule.ResultAnimation
        IapRatioTracker.logIapRatio(fragmentActivity, tag, module, subModule, productId, basePlanId, providerId, price)
    }
}
