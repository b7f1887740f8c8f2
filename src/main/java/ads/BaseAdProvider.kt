/*
 * Loads and shows banner and native-banner ads in a container view. show and showOrLoad either
 * display an entry that is already loaded or start loadAd. loadAd disposes the old entries and
 * builds a new one from the config at index: a StaticAdEntry with an AdView for "am1-b-", or a
 * NativeAdEntry built through AdLoader for "am1-nb-". The shared ProviderListener receives the
 * results: on failure it raises index and calls loadAd again, and on success it resets index and
 * shows the ad in adContainer. When no configs are left, index returns to 0 and notifyAdOpened
 * reports that nothing could be loaded.
 */
package ads

import adcallback.AdCallback
import ads.manager.BaseAdLoader
import adevents.AdTracker
import adkit.BannerAdListener
import adkit.ErrorLogger
import adkit.NativeAdLoadedListener
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import logging.Logger2
import norrelia.DefaultSettingsReset
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.lang.ref.WeakReference
import log.BetaLog
import app.init.AppInitializer
import app.util2.MiscUtils

abstract class BaseAdProvider(context: Context, var adSize: Int) : BaseAdLoader(context) {

    override fun getAdLogName() = getAdId()

    /** The ad id under the name the config providers give it. */
    open fun getProviderName(): String = ""

    /**
     * Defers to getProviderName, so a subclass sets both the id and the log prefix by overriding
     * that one method.
     */
    override fun getAdId(): String = getProviderName()

    /**
     * loadAd clears both entries before it creates one, so it leaves at most one of bannerAd and
     * nativeAd set.
     */
    var bannerAd: StaticAdEntry? = null

    var nativeAd: NativeAdEntry? = null

    /**
     * Set by show; ProviderListener.onAdLoaded displays a late-arriving ad in this container.
     */
    var adContainer: ViewGroup? = null

    /**
     * One listener instance is shared by every entry this provider creates, so all results go
     * through the same index and retry logic.
     */
    val listener: ProviderListener = ProviderListener(this, context)

    /**
     * Position in the getAdConfigs list. ProviderListener raises it on each failure, and success
     * or running out of configs resets it to 0.
     */
    var index: Int = 0

    /**
     * Means a load chain is running, not that an ad is ready. It is set when a request starts and
     * cleared on success, on running out of configs, or by destroy.
     */
    var loaded: Boolean = false

    /**
     * @return 是否有广告
     */
    fun hasAd(context: Context): Boolean {
        // True only when the banner has its AdView or the native entry has its loaded ad; an entry
        // whose request is still pending does not count.
        return (bannerAd != null && bannerAd!!.adView != null) || (nativeAd != null && nativeAd!!.loadedAd != null)
    }

    /**
     * Each entry's listener is detached before it is disposed, so late callbacks cannot restart
     * loading. index is left as it is, and clearListeners removes every callback added through
     * setListener.
     */
    open fun destroy(release: Activity) {
        BetaLog.log("AdLog " + getAdLogName() + " destroy!")
        if (adContainer != null) {
            adContainer!!.removeAllViews()
        }
        adContainer = null

        val currentAd = bannerAd
        if (currentAd != null) {
            currentAd.listener = null
        }
        if (currentAd != null) {
            currentAd.dispose(release)
        }
        bannerAd = null

        val nativeAd = this.nativeAd
        if (nativeAd != null) {
            nativeAd.listener = null
        }
        if (nativeAd != null) {
            nativeAd.dispose(release)
        }
        this.nativeAd = null
        loaded = false

        clearListeners()
    }

    /**
     * 显示广告.
     */
    fun show(activity: Activity, adLayout: ViewGroup) {
        // Held weakly so the provider does not keep the activity alive; ProviderListener reads it
        // when async results arrive.
        activityRef = WeakReference<Activity>(activity)
        adContainer = adLayout

        if (hasAd(activity)) {
            logLoaded()
            if (adLayout.visibility != View.VISIBLE) {
                adLayout.visibility = View.VISIBLE
            }
            // If both entries were somehow set, the banner wins.
            if (bannerAd != null) {
                bannerAd!!.showBanner(
                    activity,
                    adLayout
                )
            } else if (nativeAd != null) {
                nativeAd?.showNativeAd(
                    activity,
                    adLayout
                )
            }

        } else {
            // A load is already running, so this only logs; the ad appears through
            // ProviderListener.onAdLoaded using adContainer.
            if (loaded) {
                logLoading()
            } else {
                logStartLoad()
                notifyAdEvent()
                // Loads and displays are started separately: this call only starts the request,
                // and the ad shows up later through the listener.
                loadAd(activity)
            }
        }
    }

    /**
     * 加载广告数据.
     */
    fun loadAd(activity: Activity?) {

        // Same teardown as destroy, but with a null activity the old entries are only detached and
        // dropped, not disposed.
        val currentAd = bannerAd
        if (currentAd != null) {
            currentAd.listener = null
        }
        if (activity != null && currentAd != null) {
            currentAd.dispose(activity)
        }
        bannerAd = null

        val nativeAd = this.nativeAd
        if (nativeAd != null) {
            nativeAd.listener = null
        }
        if (activity != null && nativeAd != null) {
            nativeAd.dispose(activity)
        }
        this.nativeAd = null

        if (activity != null) {
            val adConfigs = getAdConfigs(activity).toList()
            if (index < adConfigs.size) {
                val info = adConfigs[index].first
                val unitId = adConfigs[index].second
                // The config pair holds the info, whose type chooses the ad kind, and the unit id.
                if (info.type == "am1-b-") { // banner

                    // Set before the request starts so that show and showOrLoad only log until the
                    // result arrives.
                    loaded = true

                    val BANNER = " Banner"
                    val adLogName = getAdId() + BANNER
                    val ad = (StaticAdEntry(adLogName, unitId))
                    this.bannerAd = ad

                    ad.listener = listener

                    val applicationContext = activity.applicationContext
                    if (applicationContext != null) {
                        MiscUtils.checkAdConfig(applicationContext)
                        // The entry was just created, so in practice the shouldSkipLoad check
                        // decides whether a real request is made.
                        if (!ad.loading) {
                            if (ad.adView != null) {
                                // 已加载成功, 不重复加载.
                            } else if (ad.shouldSkipLoad(applicationContext)) {
                                ad.skipLoad(applicationContext)
                            } else {
                                val mAdView = AdView(activity)
                                val listener = BannerAdListener(ad, mAdView, applicationContext)
                                try {
                                    mAdView.setAdUnitId(unitId)
                                    mAdView.setAdSize(ErrorLogger.getBannerSize(activity))
                                    val builder = AdRequest.Builder()
                                    mAdView.setAdListener(listener)
                                    if (AppInitializer.testAdsEnabled) {
                                        Log.e("ad_log", "$adLogName load")
                                    }

                                    AdTracker.hooks.onLog?.invoke(applicationContext, "$adLogName load")

                                    mAdView.loadAd(builder.build())
                                    // loading is set only after loadAd returns without throwing;
                                    // the catch below disposes the entry and puts loading back to
                                    // false.
                                    ad.loading = true
                                } catch (e: Throwable) {
                                    e.printStackTrace()

                                    // The error is passed to the tracker hook before the entry is
                                    // disposed.
                                    AdTracker.hooks.onError?.invoke(applicationContext, e)
                                    ad.dispose(applicationContext)
                                    ad.loading = false
                                }
                            }
                        }
                    }
                    // The result arrives later through listener, which either shows the ad or
                    // moves on to the next index.
                    return
                }

                // native
                else if (info.type == "am1-nb-") {

                    loaded = true

                    val NATIVE_BANNER = " NativeBanner"
                    val adLogName = getAdId() + NATIVE_BANNER
                    val ad = (NativeAdEntry(adLogName, unitId, adSize))

                    // key is the same string as adLogName, and it is used as the prefix in the log
                    // lines below.
                    val key = ad.key
                    this.nativeAd = ad

                    ad.listener = listener

                    MiscUtils.checkAdConfig(activity)
                    if (!ad.loading) {
                        if (ad.loadedAd != null) {
                            // 已加载成功, 不重复加载.
                        } else {
                            val applicationContext = activity.applicationContext
                            if (ad.shouldSkipLoad(applicationContext)) {
                                ad.skipLoad(applicationContext)
                            } else {
                                try {
                                    val builder = AdLoader.Builder(
                                        applicationContext,
                                        ad.adId
                                    )
                                    // Built with the application context so the callback does not
                                    // hold the activity.
                                    val listener = NativeAdLoadedListener(ad, activity.applicationContext)
                                    builder.c(listener)
                                    ad.loadWith(activity, builder)
                                    if (AppInitializer.testAdsEnabled) {
                                        Log.e("ad_log", "$key load")
                                    }

                                    AdTracker.hooks.onLog?.invoke(applicationContext, "$key load")

                                    // Set only after the builder setup and loadWith have returned
                                    // without throwing.
                                    ad.loading = true
                                } catch (e: Exception) {
                                    e.printStackTrace()

                                    ad.loading = false

                                    // The entry's listener is the shared ProviderListener, so a
                                    // setup failure here raises index and calls loadAd again right
                                    // away. For example, a failure at index 1 of 3 goes on to try
                                    // index 2.
                                    ad.listener?.onAdLoadFailed("$key:" + e.message)

                                    e.printStackTrace()

                                    AdTracker.hooks.onError?.invoke(applicationContext, e)
                                }
                            }
                        }
                    }
                    return
                }
            }
        }

        // Reached when the activity is null, the index is past the list, or the type is neither
        // banner nor native banner.
        loaded = false

        index = 0
        logLoadFailed(Logger2.decode("", ""))
        // Tells listeners the chain ended with nothing loaded; setListener maps this to
        // onSettingsReset.
        notifyAdOpened()
    }

    /**
     * [listener] hears when no ad could be loaded (the loader is done: onSettingsReset) and
     * whether an ad was shown (onSettingsChanged).
     */
    fun setListener(listener: DefaultSettingsReset) {
        // Each call adds another callback, so calling it twice makes both listeners hear every
        // event.
        addListener(object : AdCallback() {
            override fun onAdOpened() = listener.onSettingsReset()
            override fun onAdShowed(show: Boolean) = listener.onSettingsChanged(show)
        })
    }

    /**
     * Same decision as show, but it leaves adContainer unchanged and never displays an ad
     * directly.
     */
    fun showOrLoad(activity: Activity) {
        activityRef = WeakReference(activity)

        if (hasAd(activity)) {
            logLoaded()
        } else {
            if (loaded) {
                logLoading()
            } else {
                logStartLoad()
                notifyAdEvent()
                loadAd(activity)
            }
        }
    }
}
