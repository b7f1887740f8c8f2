package iap

import app.iap.FailureHandler
import app.iap.IapRepo
import app.iap.PurchaseUtils
import app.iap.SuccessHandler
import iap.serverlog.CodedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Handles a failed purchase result that arrived after the process was re-created, as the purchase
 * flow does: a cancel (code 3033) tells the listeners the flow was left, an already owned plan
 * (3034) is stored and reported as held, anything else is a purchase error (3032).
 */
class PurchaseResultHandler(val repo: IapRepo, val purchaseType: Int) {
    fun onFailed(errorMsg: String?) {
        val message = errorMsg ?: ""
        when {
            message.contains("1 # User canceled") ->
                GlobalScope.launch(Dispatchers.Main, block = SuccessHandler(repo))

            message.contains("7 # Item already owned") -> {
                repo.purchaseType = PurchaseUtils.mergePurchaseTypes(listOf(purchaseType, repo.purchaseType))
                repo.setPurchaseType(repo.purchaseType)
                GlobalScope.launch(Dispatchers.Main, block = FailureHandler(repo))
                repo.notifyListenerPurchaseTypeUpdate()
            }

            else -> repo.notifyListenerPurchaseError(CodedException(3032, RuntimeException(message)))
        }
    }
}
