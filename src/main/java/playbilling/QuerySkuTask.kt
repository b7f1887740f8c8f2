package playbilling

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

/**
 * Reads the store's details of the subscriptions whose ids are in [productList] and keeps them in
 * [BillingClientManager.cache]; [callback] gets the details, or null and the error text.
 */
class QuerySkuTask(
    val manager: BillingClientManager,
    val productList: ArrayList<Any?>,
    val context: Context,
    val callback: (List<ProductDetails>?, String?) -> Unit
) : BillingClientManager.Task {
    override fun run(client: BillingClient) {
        val ids = productList.map { it.toString() }
        client.queryProductDetailsAsync(ids, BillingClient.ProductType.SUBS) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                BillingClientManager.cache = details
                callback(details, null)
            } else {
                callback(null, "querySkuDetails error:" + BillingClientManager.responseText(result.responseCode))
            }
        }
    }

    override fun fail(message: String) = callback(null, message)
}
