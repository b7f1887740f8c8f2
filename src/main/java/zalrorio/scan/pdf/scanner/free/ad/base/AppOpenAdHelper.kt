/*
 * Decides when an app-open ad is loaded and shown as the app's activities start, resume and hide.
 * Activity callbacks record the latest activity, and onActivityStarted begins loading once
 * network, permission and canLoad checks pass. A process-wide lifecycle observer registered in
 * init reacts to the app reaching ON_START by showing the ad on that activity when it is both
 * loaded and present. The startHandled flag decides which ON_START branch runs; it is set after
 * each pass and cleared on hide when resetOnPause is set.
 */
package zalrorio.scan.pdf.scanner.free.ad.base

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import strings.StringDecoder
import preload.AdPreloader
import adlifecycle.AdLifecycleManager
import java.lang.ref.WeakReference
import zalrorio.scan.pdf.scanner.free.ad.AppOpenAd

abstract class AppOpenAdHelper(context: Context? = null) : AdLifecycleManager(context) {
    /**
     * Set on every start and resume, so the ON_START observer acts on the last activity to reach
     * either state.
     */
    @JvmField
    var currentActivity: Activity? = null
    /**
     * True after onActivityShown and false after onActivityHidden.
     */
    var isInForeground = true
    var appOpenAdEnabled = false
    var showOnStart = false
    var firstResume = true

    /**
     * True only when isAdLoaded(activity) and hasAd(activity) both hold; every show path in the
     * ON_START observer checks this first.
     */
    fun canShowAd(activity: Activity): Boolean {
        StringDecoder.decode("", "")
        return isAdLoaded(activity) && hasAd(activity)
    }

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        // With no activity recorded yet, the event is ignored and startHandled is
                        // left as it was.
                        currentActivity?.let {
                            // The start handling state lives in the concrete ad class
                            val appOpenAd = this@AppOpenAdHelper
                            StringDecoder.decode("", "")
                            // On the first ON_START after a reset, the ad is shown with no network
                            // check and no preload.
                            if (!appOpenAd.startHandled) {
                                if (canShowAd(it)) {
                                    appOpenAd.showAd(it)
                                }
                            } else if (isInternetAvailable(it)) {
                                // When online, a loaded ad also triggers AdPreloader.preload()
                                // before the show check.
                                if (isAdLoaded(it)) {
                                    AdPreloader.preload()
                                }
                                if (canShowAd(it)) {
                                    appOpenAd.showAd(it)
                                }
                            } else {
                                if (canShowAd(it)) {
                                    appOpenAd.showAd(it)
                                }
                            }
                            // The next ON_START takes the network branch until onActivityHidden
                            // clears startHandled again.
                            appOpenAd.startHandled = true
                            firstResume = true
                        }
                    }

                    else -> {}
                }
            }
        })
        appOpenAdEnabled = true
        showOnStart = true
        firstResume = true
    }

    override fun onActivityShown(activity: Activity) {
        StringDecoder.decode("", "")
        isInForeground = true
    }

    override fun onActivityResumed(activity: Activity) {
        StringDecoder.decode("", "")
        this.currentActivity = activity
    }

    override fun onActivityHidden(activity: Activity) {
        StringDecoder.decode("", "")
        val appOpenAd = this
        // startHandled is cleared only when resetOnPause is set, which sends the next ON_START
        // down the first branch.
        if (appOpenAd.resetOnPause) {
            appOpenAd.startHandled = false
        }
        isInForeground = false
    }

    override fun onActivityStarted(activity: Activity) {
        StringDecoder.decode("", "")
        this.currentActivity = activity
        // Each guard returns before activityRef is set, so a weak reference is kept only once all
        // three pass.
        if (!isInternetAvailable(activity)) return
        if (!isAdAllowed(activity)) return
        if (!canLoad) return
        activityRef = WeakReference(activity)
        // A present ad reports ready, a load in progress reports pending, and otherwise a new load
        // starts.
        if (hasAd(activity)) {
            onAdReady()
        } else {
            if (isLoading) {
                onLoadPending()
            } else {
                onLoadStart()
                loadAd(activity)
            }
        }
    }

    open fun isAdAllowed(context: Context): Boolean = shouldShowAd(context)

    open fun isInternetAvailable(context: Context): Boolean {
        // Returns false when the service is missing or not a ConnectivityManager, or when the
        // active network has no capabilities.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    open fun isAdLoaded(context: Context): Boolean = isAdLoaded()

}
