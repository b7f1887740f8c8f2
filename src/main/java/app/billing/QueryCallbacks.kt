package app.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import iap.serverlog.CodedException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

/**
 * Resumes [BillingHelper.queryPurchases] with the owned purchases, or with a CodedException 3011.
 * The connection is ended first, and [resumed] lets only the first answer through.
 */
class AppListModel(
    val resumed: Ref.BooleanRef,
    val helper: BillingHelper,
    val continuation: Continuation<Any?>
) : (List<Purchase>?, String?) -> Unit {
    override fun invoke(purchases: List<Purchase>?, errorMsg: String?) {
        BillingHelper.endConnection(helper)
        if (resumed.element) return
        resumed.element = true
        continuation.resumeWith(
            if (purchases != null) Result.success(purchases)
            else Result.failure(CodedException(3011, RuntimeException(errorMsg ?: "")))
        )
    }
}

/**
 * Resumes [BillingHelper.queryPurchaseHistory] with the history records, or with a
 * CodedException 3012; [resumed] lets only the first answer through.
 */
class CallbackInvokeCoroutine(
    val resumed: AtomicBoolean,
    val continuation: Continuation<Any?>,
    val helper: BillingHelper
) : (List<Purchase>?, String?) -> Unit {
    override fun invoke(records: List<Purchase>?, errorMsg: String?) {
        BillingHelper.endConnection(helper)
        if (!resumed.compareAndSet(false, true)) return
        continuation.resumeWith(
            if (records != null) Result.success(records)
            else Result.failure(CodedException(3012, RuntimeException(errorMsg ?: "")))
        )
    }
}

/**
 * Resumes [BillingHelper.querySkuDetails] with the store's product details, or with a
 * CodedException 3010; [resumed] lets only the first answer through.
 */
class ServiceFactory(
    val resumed: Ref.BooleanRef,
    val helper: BillingHelper,
    val continuation: Continuation<Any?>
) : (List<ProductDetails>?, String?) -> Unit {
    override fun invoke(details: List<ProductDetails>?, errorMsg: String?) {
        BillingHelper.endConnection(helper)
        if (resumed.element) return
        resumed.element = true
        continuation.resumeWith(
            if (details != null) Result.success(details)
            else Result.failure(CodedException(3010, RuntimeException(errorMsg ?: "")))
        )
    }
}
