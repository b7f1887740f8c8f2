package billingclient

import com.android.billingclient.api.BillingClient
import playbilling.BillingClientManager
import purchase.PurchaseListener

/**
 * Run once the billing connection is up: hands the store's purchase updates to [listener]. A
 * connection that cannot be set up is reported to it as a failed init.
 */
class BillingSetup(
    val manager: BillingClientManager,
    val listener: PurchaseListener
) : BillingClientManager.Task {
    override fun run(client: BillingClient) {
        manager.purchaseListener = listener
    }

    override fun fail(message: String) = listener.onInitFailed(message)
}
