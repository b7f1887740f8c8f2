/*
 * Shared base for ad loaders. It keeps the subscribed AdCallback listeners and passes each ad
 * event to them in subscription order, writes AdLog lines tagged with getAdLogName, and holds the
 * full-screen ad cooldown. Subclasses supply the log name, the id and an ordered map of ad units.
 * lastShownTime lives in the companion, so one show starts the cooldown for every loader.
 */
package ads.manager

import adcallback.AdCallback
import adid.AdUnitId
import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference
import kotlin.math.abs
import log.BetaLog
import app.fileutil.PrefsManager

abstract class BaseAdLoader(context: Context) {
    companion object {
        const val KEY_LAST_SHOWN_FULL_AD_TIME_IN_MILLIS = "ad_pl_lsft"

        /**
         * Last full-screen show time, null until CooldownChecker first reads it from preferences,
         * where a missing value reads as 0.
         */
        @JvmField
        var lastShownTime: Long? = null

        @JvmStatic
        fun notifyAdClosed(adLoader: BaseAdLoader) {
            for (listener in adLoader.listeners) {
                listener.onAdClose()
            }
        }

        @JvmStatic
        fun logAdClose(adLoader: BaseAdLoader) {
            BetaLog.log("AdLog ${adLoader.getAdLogName()} ad close!")
        }
    }

    abstract fun getAdLogName(): String
    abstract fun getAdId(): String
    /**
     * Ad units to try, each with its id string; LinkedHashMap keeps insertion order, which
     * InterstitialAdManager walks by loadIndex.
     */
    abstract fun getAdConfigs(context: Context): LinkedHashMap<AdUnitId, String>

    object CooldownChecker {
        @JvmStatic
        fun isInCooldown(context: Activity): Boolean {
            // Keeps timestamps strictly increasing: if the clock is at or behind
            // MonotonicClock.lastTime, use lastTime + 1, e.g. last 1000 and now 1000 gives 1001.
            var currentTime = System.currentTimeMillis()
            val lastTime = app.pack.MonotonicClock.lastTime
            if (currentTime > lastTime) {
                app.pack.MonotonicClock.lastTime = currentTime
            } else {
                currentTime = lastTime + 1
                app.pack.MonotonicClock.lastTime = currentTime
            }
            // Preferences are read once per process, and showAd keeps the field current after
            // that. Example: a show at 50000 ms and a check at 55000 ms gives 5000 < 10000, so the
            // ad is in cooldown; abs also counts a stored time up to 10 s ahead.
            if (lastShownTime == null) {
                lastShownTime = PrefsManager.getInstance(context)
                    .preferences.getLong(KEY_LAST_SHOWN_FULL_AD_TIME_IN_MILLIS, 0)
            }
            // The cooldown is 10 s, the app's default time limit between full-screen ads.
            return abs(currentTime - lastShownTime!!) < 1000L * 10
        }
    }

    /**
     * Activity of the latest load or show, held weakly so a closed screen is not kept alive;
     * loadNextAd ends loading when it is gone.
     */
    var activityRef: WeakReference<Activity>? = null
    val listeners: ArrayList<AdCallback> = ArrayList()

    fun addListener(listener: AdCallback?) {
        if (listener == null) return
        // Listeners that are equal are ignored, so registering the same one twice does not double
        // its callbacks.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun clearListeners() = listeners.clear()

    fun notifyAdClicked() {
        for (listener in listeners) listener.onAdClicked()
    }

    fun notifyAdOpened() {
        for (listener in listeners) listener.onAdOpened()
    }

    fun notifyAdLoaded() {
        for (listener in listeners) listener.onAdLoaded()
    }

    fun notifyAdShowed(show: Boolean) {
        for (listener in listeners) listener.onAdShowed(show)
    }

    fun notifyAdEvent() {
        for (listener in listeners) {
        }
    }

    fun logAdClick() {
        BetaLog.log("AdLog ${getAdLogName()} ad click!")
    }

    fun logAdShowResult(show: Boolean) {
        BetaLog.log(
            "AdLog ${getAdLogName()} ad showed ${
                if (show) {
                    "success"
                } else {
                    "failed"
                }
            }!"
        )
    }

    fun logLoadFailed(errorMsg: String) {
        BetaLog.log("AdLog ${getAdLogName()} load failed! $errorMsg")
    }

    fun logLoading() {
        BetaLog.log("AdLog ${getAdLogName()} load state: loading!")
    }

    fun logLoadSuccess() {
        BetaLog.log("AdLog ${getAdLogName()} load success!")
    }

    fun logLoaded() {
        BetaLog.log("AdLog ${getAdLogName()} load state: loaded!")
    }

    fun logStartLoad() {
        BetaLog.log("AdLog ${getAdLogName()} start load!")
    }
}
