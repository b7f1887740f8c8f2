/*
 * Loads app-open ads one config at a time. loadNext drops the current entry, takes the config at
 * adIndex from getAdConfigs, and starts AppOpenAd.load only when that config's type is "am1-o-". A
 * null activity, an index past the list or any other type ends the chain: adIndex goes back to 0,
 * the failure is logged and notifyAdOpened tells listeners that nothing loaded. scheduleLoad runs
 * loadNext on the main thread after 500 ms, but only while the shown, destroyed, visible and
 * loadingInProgress flags allow it.
 */
package ads

import ads.manager.BaseAdLoader
import ads.manager.AdLoaderListener
import ads.manager.BannerAdEntry
import adevents.AdTracker
import adkit.AppOpenLoadCallback
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import callback.LoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import app.init.AppInitializer
import app.util2.MiscUtils

abstract class AppOpenAdLoader(context: Context) : BaseAdLoader(context) {
    /**
     * True only when an entry exists and reports itself loaded; a load that is still running
     * counts as not ready.
     */
    fun canShow(context: Context): Boolean {
        val ad = currentAd
        return ad != null && ad.isLoaded()
    }

    var currentAd: BannerAdEntry? = null
    var loadCallback: LoadCallback? = null

    override fun getAdLogName() = getAdId()

    var adConfig: AdLoaderListener? = null
    var adIndex: Int = 0

    var loadingInProgress = false

    var reloadRequested = false

    var destroyed = false
        set

    var shown: Boolean = false
    var failed: Boolean = false
    var visible: Boolean = false

    /**
     * The old entry's listener is cleared before dispose so it cannot report back into this loader
     * once it is replaced.
     */
    fun loadNext(activity: Activity?) {
        val currentAd = currentAd
        if (currentAd != null) {
            currentAd.listener = null
        }
        if (activity != null && currentAd != null) {
            currentAd.dispose(activity)
        }

        this.currentAd = null

        if (activity != null) {
            val adConfigs = getAdConfigs(activity).toList()
            if (adIndex < adConfigs.size) {
                val info = adConfigs[adIndex].first
                val unitId = adConfigs[adIndex].second
                // Any other type at this index falls through to the failure path below and does
                // not try the next index.
                if (info.type == "am1-o-") { // openAd

                    // Stays true after the return below, so a pending scheduleLoad will not start
                    // a second chain while this request runs.
                    loadingInProgress = true

                    val adLogName = getAdId()
                    val ad = BannerAdEntry(adLogName, unitId)
                    this.currentAd = ad
                    ad.listener = this.adConfig

                    val applicationContext = activity.applicationContext

                    MiscUtils.checkAdConfig(applicationContext)
                    if (!ad.loading) {
                        if (ad.isLoaded()) {
                            // 已加载成功, 或者正在加载中, 不重复加载.
                        } else if (ad.shouldSkipLoad(applicationContext)) {
                            ad.skipLoad(applicationContext)
                        } else {
                            if (AppInitializer.testAdsEnabled) {
                                Log.e("ad_log", "$adLogName start load .")
                            }
                            val message = "$adLogName start load ."

                            AdTracker.hooks.onLog?.invoke(applicationContext, message)

                            // Marked as loading before the request is sent, so a check made while
                            // the request is in flight sees it as busy.
                            ad.loading = true
                            val builder = AdRequest.Builder()
                            AppOpenAd.load(
                                applicationContext,
                                unitId,
                                builder.build(),
                                AppOpenLoadCallback(ad, applicationContext)
                            )
                        }
                    }
                    return
                }
            }
        }

        // Reached when the activity is null or no usable config is left. For example, with 2
        // configs and adIndex 2, the loader lands here and adIndex is set back to 0.
        loadingInProgress = false

        adIndex = 0
        logLoadFailed("load all failed")
        notifyAdOpened()
    }

    var activity: Activity? = null

    fun scheduleLoad(force: Boolean) {
        // The flags are read when the runnable runs, 500 ms later, not when it is posted. A load
        // starts only after an ad has been shown and while none is visible.
        Handler(Looper.getMainLooper())
            .postDelayed(Runnable {
                // 仅在已显示广告的状况下, 显示完立刻加载, 已显示桌面后再切换回来, 不加载广告.
                if (!loadingInProgress && shown && !destroyed && !visible) {
                    // Uses the activity field as it is at run time; if it is null, loadNext takes
                    // the failure path.
                    loadNext(activity)
                }
            }, 500)
    }
}
