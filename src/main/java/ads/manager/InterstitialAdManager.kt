/*
 * Loads and shows one interstitial at a time by walking the ordered ad units from getAdConfigs.
 * loadAd starts the walk, each failure reported to callback moves to the next unit, a success
 * resets it, and running past the end stops it with a failure log. showAd shows the loaded ad,
 * marks it shown and records the time that starts the shared cooldown. loading, loadIndex, shown
 * and currentAd are the state these steps read and reset, and destroy clears all of it.
 */
package ads.manager

import adcallback.AdCallback
import adconfig.AdConfigChecker
import adevents.AdCallbackAdapter
import adevent.AdEventLogger
import adevent.SelectListener
import adlog.AdLogConfig
import adsource.CheckAllPdfsCoroutine
import adsource.CheckRecordContinuation
import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.lang.ref.WeakReference
import log.BetaLog
import app.fileutil.PrefsManager

abstract class InterstitialAdManager(context: Context) : BaseAdLoader(context) {
    var currentAd: InterstitialAdEntry? = null
    var shown = false
    /**
     * Receives events from the current InterstitialAdEntry, which loadNextAd sets as that entry's
     * callback; onAdLoadFailed drives the move to the next unit.
     */
    val callback = object : SelectListener() {
        override fun onAdClick() {
            logAdClick()
            notifyAdClicked()
        }

        override fun onAdClose() {
            logAdClose(this@InterstitialAdManager)
            notifyAdClosed(this@InterstitialAdManager)
        }

        override fun onAdLoadFailed(errorMsg: String?) {
            if (loadIndex < getAdConfigs(context).size) {
                logLoadFailed("index = ${loadIndex + 1} count = ${getAdConfigs(context).size} load next! errorMsg = $errorMsg")
            }
            // Example with three units: failures at index 0 and 1 move the walk to 1 and then 2. A
            // third failure makes loadIndex 3, which loadNextAd treats as all failed and resets to
            // 0.
            loadIndex++
            loadNextAd(activityRef?.get())
        }

        override fun onAdLoaded() {
            // A new ad clears shown, so isAdReady can be true again.
            shown = false
            loading = false
            loadIndex = 0
            logLoadSuccess()
            notifyAdLoaded()
        }

        override fun onAdShow(show: Boolean) {
            logAdShowResult(show)
            notifyAdShowed(show)
        }
    }
    /** The screen's full-screen callback; [setCallback] replaces it. */
    private var adCallback: AdCallbackAdapter? = null
    /**
     * A single fixed object, so addListener's duplicate check stops repeated setCallback calls
     * from registering it twice.
     */
    private val adCallbackForwarder = object : AdCallback() {
        override fun onAdShowed(show: Boolean) { adCallback?.onAdShown(show) }
        override fun onAdClose() { adCallback?.onAdClose() }
    }

    /** [callback] hears whether the ad showed and when it closed, until another is set. */
    fun setCallback(callback: AdCallbackAdapter?) {
        adCallback = callback
        // destroy clears all listeners, so setCallback must be called again after destroy for the
        // screen to hear events.
        addListener(adCallbackForwarder)
    }

    override fun getAdLogName(): String = getAdId()

    /** The ad id under the name most providers give it. */
    open fun getProviderName(): String = ""

    override fun getAdId(): String = getProviderName()
    /**
     * Ready means an ad is held and showAd has not used it yet.
     */
    fun isAdReady(context: Context): Boolean = currentAd?.ad != null && !shown
    /** [isAdReady] under the name the Flutter bridge asks it by. */
    fun isAdLoaded(context: Context): Boolean = isAdReady(context)
    /** Loads again into the activity of the last load or show; with none there is nothing to load for. */
    fun loadAd() {
        activityRef?.get()?.let { loadAd(it) }
    }

    fun loadAd(activity: Activity) {
        if (CooldownChecker.isInCooldown(activity)) return
        activityRef = WeakReference(activity)
        // An ad already waiting is reported as loaded again rather than reloaded, and a load in
        // progress is left to finish.
        if (isAdReady(activity)) {
            logLoaded()
            notifyAdLoaded()
            return
        }
        if (loading) {
            logLoading()
            return
        }
        logStartLoad()
        notifyAdEvent()
        loadNextAd(activity)
    }

    /**
     * Position in the getAdConfigs order of the unit being tried; reset to 0 after a success or
     * once every unit has failed.
     */
    var loadIndex = 0
    /**
     * True from the start of a walk until a success or the end of the walk, so a second loadAd
     * does not start a parallel walk.
     */
    var loading = false

    /**
     * Lets go of the loaded ad, the screen, the callback and the listeners, as the screen that used
     * them closes, so none outlives its screen.
     */
    fun destroy() {
        adCallback = null
        currentAd?.callback = null
        currentAd?.release()
        currentAd = null
        activityRef = null
        loading = false
        loadIndex = 0
        clearListeners()
    }
    fun loadNextAd(activity: Activity?) {
        // The previous entry's callback field is cleared first, so events reported through it no
        // longer reach this manager.
        currentAd?.callback = null
        currentAd?.release()
        currentAd = null
        if (activity == null) {
            loading = false
            loadIndex = 0
            logLoadFailed("load all failed")
            notifyAdOpened()
            return
        }
        val list = getAdConfigs(activity).toList()
        // Each early exit ends the walk the same way: it resets state, logs, and tells listeners
        // through onAdOpened.
        if (loadIndex >= list.size) {
            loading = false
            loadIndex = 0
            logLoadFailed("load all failed")
            notifyAdOpened()
            return
        }
        val cfg = list[loadIndex]
        val adUnitId = cfg.first
        val adId = cfg.second
        // Only units of type am1-i- are loaded; a unit of any other type ends the walk rather than
        // being skipped.
        if (adUnitId.type != "am1-i-") {
            loading = false
            loadIndex = 0
            logLoadFailed("load all failed")
            notifyAdOpened()
            return
        }
        loading = true
        val entry = InterstitialAdEntry(
            key = getAdId(),
            adId = adId
        )
        currentAd = entry
        entry.callback = callback
        AdConfigChecker.checkAdConfig(activity)
        if (!entry.loading && entry.ad == null) {
            val applicationContext = activity.applicationContext
            // When isFresh is true for the app context, reuse is called in place of a new
            // InterstitialAd request.
            if (entry.isFresh(applicationContext)) {
                entry.reuse(applicationContext)
            } else {
                val builder = AdRequest.Builder()
                entry.loading = true
                try {
                    InterstitialAd.load(
                        activity, adId, builder.build(), CheckAllPdfsCoroutine(entry, applicationContext)
                    )
                } catch (exc: Exception) {
                    entry.loading = false
                    exc.printStackTrace()
                    // A load that throws goes through the same onAdLoadFailed path, so the walk
                    // moves on to the next unit.
                    entry.callback?.onAdLoadFailed(exc.message)
                }
                val msg = "${entry.key} load"
                if (AdLogConfig.isDebug) {
                    Log.e("ad_log", msg)
                }
                AdEventLogger.fLog?.invoke(applicationContext, msg)
            }
        }
    }

    fun showAd(activity: Activity) {
        if (CooldownChecker.isInCooldown(activity)) return
        activityRef = WeakReference(activity)
        if (isAdReady(activity)) {
            val entry = currentAd
            if (entry != null) {
                val applicationContext = activity.applicationContext
                val ad = entry.ad
                if (ad == null) {
                    entry.callback?.onAdShow(false)
                } else {
                    entry.loading = false
                    try {
                        ad.setFullScreenContentCallback(
                            CheckRecordContinuation(entry, applicationContext)
                        )
                        ad.show(activity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        entry.callback?.onAdShow(false)
                    }
                }
            }
            // shown and the cooldown time are set whenever the ad was ready, even if show then
            // failed; only a later onAdLoaded clears shown.
            shown = true
            // Uses the same strictly increasing clock as CooldownChecker, so this show time is
            // later than any time that clock has already given out.
            var currentTime = System.currentTimeMillis()
            val lastTime = app.pack.MonotonicClock.lastTime
            if (currentTime > lastTime) {
                app.pack.MonotonicClock.lastTime = currentTime
            } else {
                currentTime = lastTime + 1
                app.pack.MonotonicClock.lastTime = currentTime
            }
            lastShownTime = currentTime
            PrefsManager.getInstance(activity).preferences
                .edit()
                .putLong(KEY_LAST_SHOWN_FULL_AD_TIME_IN_MILLIS, currentTime)
                .apply() //保存广告展示时间
        } else {
            if (loading) logLoading()
            else {
                BetaLog.log("AdLog ${getAdLogName()} ad showed but no ad!")
            }
        }
    }

}
