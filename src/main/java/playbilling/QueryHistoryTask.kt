/*
 * The billing manager calls run with a ready client, or fail when the connection cannot be set up,
 * so the callback hears exactly one of these outcomes per call.
 */
package playbilling

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

/**
 * Reads the subscription purchase history; [callback] gets the records, or null and the error
 * text.
 */
class QueryHistoryTask(
    val manager: BillingClientManager,
    val context: Context,
    val callback: (List<Purchase>?, String?) -> Unit
) : BillingClientManager.Task {
    override fun run(client: BillingClient) {
        client.queryPurchaseHistoryAsync(BillingClient.ProductType.SUBS) { result, records ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                callback(records, null)
            } else {
                // A response code of 2, for example, gives "queryPurchaseHistory error:2 # Service
                // unavailable".
                callback(null, "queryPurchaseHistory error:" + BillingClientManager.responseText(result.responseCode))
            }
        }
    }

    /**
     * The message comes from the manager, e.g. "startConnection error:-1 # Service disconnected"
     * after a lost connection.
     */
    override fun fail(message: String) = callback(null, message)
}
