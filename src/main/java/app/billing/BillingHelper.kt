/*
 * Drives Play Billing requests through the shared BillingClientManager and turns each
 * callback-based task into a suspending call. Each suspending function suspends a coroutine and
 * makes a callback object that holds the continuation and a resumed flag. Then, under the
 * manager's lock, it prepares the manager with the application context and a label and executes
 * one task. launchBillingFlow also installs its callback as the manager's purchaseListener and
 * marks the helper as connecting. PurchaseCallback later clears that flag and calls endConnection,
 * and the restore listener in ShapeRenderer reads the restoring flag.
 */
package app.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingFlowParams
import app.iap.IapRepo
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import playbilling.BillingClientManager
import playbilling.LaunchFlowTask
import playbilling.QueryHistoryTask
import playbilling.QueryPurchasesTask
import playbilling.QuerySkuTask
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Play Billing 调用辅助对象
 * 包含静态工具方法 + 实例成员 + 挂起函数 launchBillingFlow
 */
class BillingHelper(
    val context: Context,
    val listener: IapRepo
) {
    // ── Fields ───────────────────────────────────────────────────────────────

    /** 为 true 时，重复到达的购买更新回调不再刷新状态 */
    var finished: Boolean = false
    /** 标识 connecting 状态：true=正在连接，false=连接结束 */
    var connecting: Boolean = false
    /** 标识 restoring 状态：true=restore 请求进行中，回调后清 false；双发丢弃保护 */
    var restoring: Boolean = false

    companion object {
        /** Writes one billing log line under [tag]. */
        @JvmStatic
        fun log(tag: String?, message: String) {
            // A null tag falls back to "BillingHelper"; messages go to the Android debug log.
            android.util.Log.d(tag ?: "BillingHelper", message)
        }

        /** The billing response [code]'s text, without the code itself. */
        @JvmStatic
        fun describeCode(code: Int): String = BillingClientManager.responseText(code).substringAfter(" # ")

        /**
         * 结束 PlayBillingClient 连接，释放缓存。
         */
        fun endConnection(billingHelper: BillingHelper) {
            // Nothing is torn down while a flow is connecting, so callers clear connecting first.
            // Under the manager's lock the client is ended and both it and the shared cache are
            // cleared, so a second call finds no client and does nothing.
            if (!billingHelper.connecting) {
                try {
                    val mgr = BillingClientManager.getInstance()
                    synchronized(mgr) {
                        mgr.client?.let {
                            it.endConnection()
                            mgr.client = null
                            BillingClientManager.cache = null
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure while ending is printed and swallowed, so teardown never throws
                    // into the billing callback that called it.
                    e.printStackTrace()
                }
                billingHelper.connecting = false
            }
        }
        suspend fun queryPurchases(bh: BillingHelper): Any? =
            suspendCoroutine<Any?> { cont ->
                val resumed = Ref.BooleanRef()
                BillingClientManager.getInstance().apply {
                    val callback = AppListModel(resumed, bh, cont)
                    synchronized(this) {
                        val appContext = bh.context.applicationContext
                        BillingClientManager.prepare(appContext, "queryPurchase")
                        execute(
                            appContext,
                            QueryPurchasesTask(
                                this,
                                appContext,
                                callback
                            )
                        )
                    }
                }
            }

        suspend fun queryPurchaseHistory(bh: BillingHelper): Any? =
            suspendCoroutine<Any?> { cont ->
                val resumed = AtomicBoolean(false)
                BillingClientManager.getInstance().apply {
                    val callback = CallbackInvokeCoroutine(resumed, cont, bh)
                    synchronized(this) {
                        val appContext = bh.context.applicationContext
                        BillingClientManager.prepare(appContext, "queryPurchaseHistory")
                        execute(appContext, QueryHistoryTask(this, appContext, callback))
                    }
                }
            }

        suspend fun querySkuDetails(
            bh: BillingHelper,
            productList: ArrayList<Any?>
        ): Any? = suspendCoroutine<Any?> { cont ->
            val resumed = Ref.BooleanRef()
            BillingClientManager.getInstance().apply {
                val callback = ServiceFactory(resumed, bh, cont)
                synchronized(this) {
                    val appContext = bh.context.applicationContext
                    BillingClientManager.prepare(appContext, "querySkuDetails")
                    execute(
                        appContext,
                        QuerySkuTask(this, productList, appContext, callback)
                    )
                }
            }
        }
    }

    suspend fun launchBillingFlow(activity: Activity, productList: ArrayList<BillingFlowParams.ProductDetailsParams>, purchaseType: BillingFlowParams.SubscriptionUpdateParams?, productId: String, obfuscatedId: String): Any? =
        suspendCoroutine<Any?> { cont ->
            restoring = false
            connecting = true
            val resumed = Ref.BooleanRef()
            BillingClientManager.getInstance().apply {
                PurchaseCallback(this@BillingHelper, resumed, cont).let { callback ->
                    synchronized(this) {
                        val appContext = activity.applicationContext
                        BillingClientManager.prepare(appContext, "startBilling")
                        // Replacing purchaseListener routes purchase updates to this call's
                        // PurchaseCallback until a later launch replaces it again. The application
                        // context is used for preparing and executing, while the activity itself
                        // goes to the task.
                        purchaseListener = callback
                        execute(
                            appContext,
                            LaunchFlowTask(
                                this,
                                productList,
                                productId,
                                appContext,
                                obfuscatedId,
                                purchaseType,
                                activity,
                                callback
                            )
                        )
                    }
                }
            }
        }

}
