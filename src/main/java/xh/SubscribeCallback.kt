package xh

/**
 * What the recall offer page tells its base ([al.BaseActivity]): whether it follows a long-stay
 * page, which offer it sells, and it is told of a bought product ([trackSuccess]), a finished
 * restore ([onPurchaseResult], with whether the user now pays) and a purchase start
 * ([pauseCountDown]).
 */
interface SubscribeCallback {
    fun pauseCountDown()

    fun isRecallEnabled(): Boolean

    fun getProductKey(): String

    fun trackSuccess(productCode: String)

    fun onPurchaseResult(success: Boolean)
}
