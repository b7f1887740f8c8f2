package norrelia

import app.pack.MonotonicClock
import app.base2.BaseAppActivity
import app.filedata.AppSettings
import adcallback.AdCallback
import adevents.AdCallbackAdapter

object SplashAdHelper {

    fun register(activity: BaseAppActivity, callback: CallbackInvokeCoroutine) {
        SplashNewUserConfig.factory.getInstance(activity)
            .registerCallback(callback)
    }

    /** [listener] hears whether the splash ad showed and when it closed; [SplashNewUserConfig.destroy] drops it. */
    fun setAdListener(activity: BaseAppActivity, listener: AdCallbackAdapter) {
        SplashNewUserConfig.factory.getInstance(activity).addListener(object : AdCallback() {
            override fun onAdShowed(show: Boolean) = listener.onAdShown(show)
            override fun onAdClose() = listener.onAdClose()
        })
    }

    fun isReady(activity: BaseAppActivity) = SplashNewUserConfig.factory.getInstance(activity)
        .isAdReady(activity)

    fun showAd(activity: BaseAppActivity) {
        val factory = SplashNewUserConfig.factory
        if (factory.getInstance(activity).isAdReady(activity)) {
            factory.getInstance(activity).showAd(activity)
            val settings = AppSettings.getInstance(activity)
            // Keep the stored timestamp strictly increasing
            var timestamp = System.currentTimeMillis()
            val lastTimestamp = MonotonicClock.lastTimestamp
            if (timestamp > lastTimestamp) {
                MonotonicClock.lastTimestamp = timestamp
            } else {
                timestamp = 1L + lastTimestamp
                MonotonicClock.lastTimestamp = timestamp
            }
            settings.setLastFastAccess(timestamp)
        }
    }
}
