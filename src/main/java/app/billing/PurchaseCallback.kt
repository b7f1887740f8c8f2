/*
 * Completes the suspended launchBillingFlow call from the manager's listener callbacks. Every
 * callback first clears owner.connecting and then calls BillingHelper.endConnection, so the client
 * is released on each outcome. The shared resumed flag lets only the first outcome resume the
 * continuation, either with the purchases as a success or with a CodedException chosen by matching
 * the error text. Later purchase updates refresh IapRepo state unless the owner is finished, and
 * later failures are dropped.
 */
package app.billing

import com.android.billingclient.api.Purchase
import iap.serverlog.CodedException
import app.iap.IapRepo
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import playbilling.BillingClientManager
import purchase.PurchaseListener

/**
 * owner supplies the flags and listener, and resumed and continuation come from the
 * launchBillingFlow call that created this callback.
 */
class PurchaseCallback(
    val owner: BillingHelper,
    val resumed: Ref.BooleanRef,
    val continuation: Continuation<Any?>
) : PurchaseListener {
    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        // This is cleared before endConnection, which skips teardown while connecting is true.
        owner.connecting = false
        BillingHelper.endConnection(owner)
        // The flag blocks a second resume, which would throw for a continuation from
        // suspendCoroutine. purchases may be null and is passed through as is.
        if (!resumed.element) {
            resumed.element = true
            continuation.resumeWith(Result.success(purchases))
        } else if (!owner.finished) {
            IapRepo.refreshState(owner.listener, null)
        }
    }

    override fun onInitFailed(errorMsg: String?) {
        owner.connecting = false
        BillingHelper.endConnection(owner)
        if (!resumed.element) {
            resumed.element = true
            // Branches are tried in order and match case-sensitive substrings of the message; null
            // matches none and falls to 3031 with an empty message. The responseText texts for 3,
            // for -3 or 2, and for -1 give 3036, 3037 and 3035. The literal "12 # NETWORK ERROR"
            // also gives 3037.
            when {
                errorMsg?.let {
                    it.contains(
                        BillingClientManager.responseText(3),
                        false
                    )
                } == true ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3036,
                                RuntimeException(errorMsg)
                            )
                        )
                    )

                errorMsg?.let {
                    it.contains(
                        BillingClientManager.responseText(-3),
                        false
                    )
                } == true ||
                        errorMsg?.let {
                            it.contains(
                                BillingClientManager.responseText(2),
                                false
                            )
                        } == true ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3037,
                                RuntimeException(errorMsg)
                            )
                        )
                    )

                errorMsg?.let {
                    it.contains(
                        BillingClientManager.responseText(-1),
                        false
                    )
                } == true ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3035,
                                RuntimeException(errorMsg)
                            )
                        )
                    )

                errorMsg?.let {
                    it.contains(
                        "12 # ".plus("NETWORK ERROR"),
                        false
                    )
                } == true ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3037,
                                RuntimeException(errorMsg)
                            )
                        )
                    )

                else ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3031,
                                RuntimeException(errorMsg ?: "")
                            )
                        )
                    )
            }
        }
    }

    override fun onPurchaseFailed(errorMsg: String?) {
        owner.connecting = false
        BillingHelper.endConnection(owner)
        if (!resumed.element) {
            resumed.element = true
            // Checked in this order, so a message containing more than one known text takes the
            // first match. The order is: cancel 3033, already owned 3034, responseText -3 or 2
            // 3037, responseText 3 3036, responseText -1 3035, network text 3037, otherwise 3032.
            when {
                errorMsg?.let { it.contains("1 # User canceled", false) } == true ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3033,
                                RuntimeException(errorMsg)
                            )
                        )
                    )

                // Example: "7 # Item already owned" skips the cancel branch and resumes with 3034.
                errorMsg?.let { it.contains("7 # Item already owned", false) } == true ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3034,
                                RuntimeException(errorMsg)
                            )
                        )
                    )

                // These response texts map to the same codes as in onInitFailed, but only after
                // the cancel and already-owned checks.
                errorMsg?.let { it.contains(BillingClientManager.responseText(-3), false) } == true ||
                        errorMsg?.let { it.contains(BillingClientManager.responseText(2), false) } == true ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3037,
                                RuntimeException(errorMsg)
                            )
                        )
                    )

                errorMsg?.let { it.contains(BillingClientManager.responseText(3), false) } == true ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3036,
                                RuntimeException(errorMsg)
                            )
                        )
                    )

                errorMsg?.let { it.contains(BillingClientManager.responseText(-1), false) } == true ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3035,
                                RuntimeException(errorMsg)
                            )
                        )
                    )

                errorMsg?.let { it.contains("12 # ".plus("NETWORK ERROR"), false) } == true ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3037,
                                RuntimeException(errorMsg)
                            )
                        )
                    )

                else ->
                    continuation.resumeWith(
                        Result.failure(
                            CodedException(
                                3032,
                                RuntimeException(errorMsg ?: "")
                            )
                        )
                    )
            }
        }
    }
}
