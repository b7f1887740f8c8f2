package playbilling

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import purchase.PurchaseListener

/**
 * Opens the store's purchase flow for [productList] from [activity], replacing the subscription
 * named in [updateParams] if any. A flow that cannot open is reported to [callback] as a failed
 * purchase, a connection that cannot be set up as a failed init; the flow's own result reaches
 * the manager's purchase listener.
 */
class LaunchFlowTask(
    val manager: BillingClientManager,
    val productList: ArrayList<BillingFlowParams.ProductDetailsParams>,
    val accountId: String,
    val context: Context,
    val profileId: String,
    val updateParams: BillingFlowParams.SubscriptionUpdateParams?,
    val activity: Activity,
    val callback: PurchaseListener
) : BillingClientManager.Task {
    override fun run(client: BillingClient) {
        val builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList)
        if (updateParams != null) builder.setSubscriptionUpdateParams(updateParams)
        if (accountId.isNotEmpty()) builder.setObfuscatedAccountId(accountId)
        if (profileId.isNotEmpty()) builder.setObfuscatedProfileId(profileId)
        val result = client.launchBillingFlow(activity, builder.build())
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            callback.onPurchaseFailed(BillingClientManager.responseText(result.responseCode) + " " + result.debugMessage)
        }
    }

    override fun fail(message: String) = callback.onInitFailed(message)
}
