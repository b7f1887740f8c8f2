/*
 * Static entry points that send splash interstitial calls through the shared SplashNewUserConfig
 * singleton. showAd checks readiness first. Only when an ad is shown does it store the show time
 * in AppSettings, using the process-wide MonotonicClock value so that each stored time is greater
 * than the last one.
 */
package norrelia

import app.pack.MonotonicClock
import app.base2.BaseAppActivity
import app.filedata.AppSettings

object SplashAdHelper {

    fun register(activity: BaseAppActivity, callback: FullAdVolumeController) {
        SplashNewUserConfig.factory.getInstance(activity)
            .setCallback(callback)
    }

    /** [register] under the name the guide calls; [SplashNewUserConfig.destroy] drops the callback. */
    fun setAdListener(activity: BaseAppActivity, listener: FullAdVolumeController) = register(activity, listener)

    fun isReady(activity: BaseAppActivity) = SplashNewUserConfig.factory.getInstance(activity)
        .isAdReady(activity)

    fun showAd(activity: BaseAppActivity) {
        val factory = SplashNewUserConfig.factory
        // Nothing is shown or recorded when no ad is ready.
        if (factory.getInstance(activity).isAdReady(activity)) {
            factory.getInstance(activity).showAd(activity)
            val settings = AppSettings.getInstance(activity)
            // Keep the stored timestamp strictly increasing
            var timestamp = System.currentTimeMillis()
            val lastTimestamp = MonotonicClock.lastTimestamp
            if (timestamp > lastTimestamp) {
                MonotonicClock.lastTimestamp = timestamp
            } else {
                // The clock is not ahead of the last value. For example, with now at 1000 and last
                // at 1000, this stores 1001.
                timestamp = 1L + lastTimestamp
                MonotonicClock.lastTimestamp = timestamp
            }
            settings.setLastFastAccess(timestamp)
        }
    }
}
