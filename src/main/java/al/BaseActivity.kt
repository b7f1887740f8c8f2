package al

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment
import app.base2.BaseAppActivity
import app.billing2.PurchaseListener
import app.iap.IapRepo
import iap.serverlog.CodedException
import loading.LoadingDialog
import xh.SubscribeCallback

/**
 * Base of the recall offer page: the page gives its layout ([getLayoutRes]), its placement and its
 * views, and before it buys through IapRepo it sets what a bought product ([setSuccessResult]) and
 * a failed purchase ([setFailedResult]) do. Every purchase end reaches [onPurchaseFinished]; an
 * already subscribed user ends the flow ([onFinishFlow]); a page that is a [SubscribeCallback]
 * also hears of the bought product and of a finished restore.
 */
abstract class BaseActivity : BaseAppActivity() {

    abstract fun getLayoutRes(): Int

    /** The name of the page in the events. */
    abstract fun getPlacement(): String

    override fun getLayoutId(): Int = getLayoutRes()

    override fun initData() {}

    /** True from continue until the purchase ends. */
    var purchasing = false

    /** Set once a product was bought here. */
    var purchaseFlowCompleted = false

    /** The confirm dialog shown before a purchase, if any. */
    var purchaseDialog: DialogFragment? = null

    private var successResult: ((String) -> Unit)? = null
    private var failedResult: (() -> Unit)? = null
    private var loadingDialog: LoadingDialog? = null
    private val handler = Handler(Looper.getMainLooper())

    /** [action] runs with the id of the bought product. */
    fun setSuccessResult(action: (String) -> Unit) {
        successResult = action
    }

    fun setFailedResult(action: () -> Unit) {
        failedResult = action
    }

    /** Shows the spinner while the store opens; it goes by itself after [millis]. */
    fun showLoadingDialog(millis: Long) {
        dismissLoadingDialog()
        handler.removeCallbacksAndMessages(null)
        loadingDialog = LoadingDialog(this).also { it.show() }
        handler.postDelayed({ dismissLoadingDialog() }, millis)
    }

    fun dismissLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        loadingDialog = null
    }

    /** Told when the app comes back to the front on this page. */
    open fun onAppForeground() {}

    /** The user already has the subscription. */
    open fun onFinishFlow() {}

    open fun onPurchaseFinished() {
        purchasing = false
    }

    /** Dark status-bar icons when [light] is true, light ones otherwise. */
    fun setupStatusBar(light: Boolean) {
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = light
    }

    private val purchaseListener = object : PurchaseListener {
        override fun onReady() {}

        override fun onClosed() {
            onPurchaseFinished()
            onFinishFlow()
        }

        // The product was bought.
        override fun onProductError(productId: String) {
            (this@BaseActivity as? SubscribeCallback)?.trackSuccess(productId)
            onPurchaseFinished()
            successResult?.invoke(productId)
        }

        override fun onRestored() {
            onPurchaseFinished()
            (this@BaseActivity as? SubscribeCallback)?.onPurchaseResult(IapRepo.get(this@BaseActivity).isPremium(true))
        }

        override fun onException(exception: CodedException) {
            onPurchaseFinished()
            failedResult?.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IapRepo.get(this).addPurchaseErrorListener(purchaseListener)
    }

    override fun onDestroy() {
        IapRepo.get(this).removePurchaseErrorListener(purchaseListener)
        dismissLoadingDialog()
        super.onDestroy()
    }
}
