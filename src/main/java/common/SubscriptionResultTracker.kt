package common

import android.util.Log

/**
 * Reports whether a paywall visit ended in a subscription, for the ad attribution postback. No
 * attribution SDK is part of this build, so the result goes to the log.
 */
object SubscriptionResultTracker {
    @JvmStatic
    fun logSubscriptionResult(entry: String, success: Boolean) {
        Log.i("SubscriptionResult", "entry=$entry success=$success")
    }
}
