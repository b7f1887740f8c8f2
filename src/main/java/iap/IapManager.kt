package iap

import android.content.Context
import app.filedata.AppSettings
import app.iap.IapRepo
import billing.BillingManager
import config.ConfigValues
import iaplistener.IapListener

/**
 * The purchase state as the import and reader screens ask it: premium comes from IapRepo (the one
 * source of purchases), the free quota from the free-files trial's limit, and the listeners are
 * BillingManager's.
 */
class IapManager private constructor(val context: Context) {

    /** Set once a paywall was opened for a used-up quota. */
    var paywallShown = false
        private set

    fun isSubscribed(): Boolean = IapRepo.getInstance(context).shouldShowPurchase(true)

    /** Whether [usedCount] files still fit the trial's limit; with no limit set there is none. */
    fun hasFreeQuota(usedCount: Int): Boolean {
        val limit = AppSettings.getInstance(context).trialFileLimit ?: return true
        return usedCount < limit
    }

    fun markPaywallShown() {
        paywallShown = true
    }

    /** Whether the new paywall design is used; only "0" picks the old one. */
    fun isNewPaywallEnabled(tag: String): Boolean = ConfigValues.getValue("is_new_pw$tag", "1") != "0"

    fun addListener(listener: IapListener) = BillingManager.getInstance(context).addPurchaseListener(listener)

    fun removeListener(listener: IapListener) = BillingManager.getInstance(context).removePurchaseListener(listener)

    companion object {
        @Volatile
        private var instance: IapManager? = null

        fun getInstance(context: Context): IapManager =
            instance ?: synchronized(this) {
                instance ?: IapManager(context.applicationContext ?: context).also { instance = it }
            }
    }
}
