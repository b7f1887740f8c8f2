package playbilling

import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import purchase.PurchaseListener

/**
 * The app's one connection to the store's billing service. Tasks handed to [execute] run once the
 * client is connected; a failed connection fails every waiting task. Purchase updates go to the
 * current [purchaseListener]. Callers hold the instance's lock around prepare and execute.
 */
class BillingClientManager private constructor() : PurchasesUpdatedListener {

    /** One piece of work against a connected client. */
    interface Task {
        fun run(client: BillingClient)

        fun fail(message: String)
    }

    var client: BillingClient? = null
    var purchaseListener: PurchaseListener? = null
    private var connecting = false
    private val waiting = ArrayList<Task>()

    /** Runs [task] now when connected, else when the connection is set up. */
    fun execute(context: Context, task: Task) {
        val current = client
        if (current != null && current.isReady) {
            task.run(current)
            return
        }
        synchronized(this) { waiting.add(task) }
        connect(context, null)
    }

    /** Sets up the connection if none is up or being set up; [onReady] runs once it is. */
    fun connect(context: Context, onReady: Task?) {
        synchronized(this) {
            if (onReady != null) waiting.add(onReady)
            val current = client
            if (current != null && current.isReady) {
                drain(current, null)
                return
            }
            if (connecting) return
            connecting = true
            val created = current ?: BillingClient.newBuilder(context.applicationContext)
                .setListener(this).enablePendingPurchases().build().also { client = it }
            created.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    synchronized(this@BillingClientManager) { connecting = false }
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        log(context, "connected")
                        drain(created, null)
                    } else {
                        val message = "startConnection error:" + responseText(result.responseCode)
                        log(context, message)
                        drain(null, message)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    synchronized(this@BillingClientManager) { connecting = false }
                    drain(null, "startConnection error:" + responseText(-1))
                }
            })
        }
    }

    private fun drain(client: BillingClient?, error: String?) {
        val tasks = synchronized(this) { ArrayList(waiting).also { waiting.clear() } }
        for (task in tasks) {
            if (client != null) task.run(client) else task.fail(error ?: "")
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val listener = purchaseListener ?: return
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            listener.onPurchasesUpdated(purchases)
        } else {
            listener.onPurchaseFailed(responseText(result.responseCode) + " " + result.debugMessage)
        }
    }

    companion object {
        private const val TAG = "BillingClientManager"

        @Volatile
        private var instance: BillingClientManager? = null

        /** The product details last read from the store; cleared with the connection. */
        @Volatile
        @JvmStatic
        var cache: List<ProductDetails>? = null

        /** 1 while a purchase flow started by the app is open. */
        @Volatile
        @JvmStatic
        var purchaseFlowState: Int = 0

        @JvmStatic
        fun getInstance(): BillingClientManager =
            instance ?: synchronized(this) { instance ?: BillingClientManager().also { instance = it } }

        /** Notes which operation is about to use the client. */
        @JvmStatic
        fun prepare(context: Context, operation: String) {
            log(context, operation)
        }

        @JvmStatic
        fun log(context: Context, message: String) {
            Log.d(TAG, message)
        }

        /** "code # text" for a store response code, the form the error messages carry. */
        @JvmStatic
        fun responseText(code: Int): String = "$code # " + when (code) {
            -3 -> "Service timeout"
            -2 -> "Feature not supported"
            -1 -> "Service disconnected"
            0 -> "OK"
            1 -> "User canceled"
            2 -> "Service unavailable"
            3 -> "Billing unavailable"
            4 -> "Item unavailable"
            5 -> "Developer error"
            6 -> "Error"
            7 -> "Item already owned"
            8 -> "Item not owned"
            12 -> "NETWORK ERROR"
            else -> "Unknown"
        }
    }
}
