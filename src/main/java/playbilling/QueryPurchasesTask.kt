package playbilling

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

/**
 * Reads the subscriptions the store says are owned; [callback] gets the list, or null and the
 * error text.
 */
class QueryPurchasesTask(
    val manager: BillingClientManager,
    val context: Context,
    val callback: (List<Purchase>?, String?) -> Unit
) : BillingClientManager.Task {
    override fun run(client: BillingClient) {
        client.queryPurchasesAsync(BillingClient.ProductType.SUBS) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                callback(purchases, null)
            } else {
                callback(null, "queryPurchases error:" + BillingClientManager.responseText(result.responseCode))
            }
        }
    }

    override fun fail(message: String) = callback(null, message)
}
