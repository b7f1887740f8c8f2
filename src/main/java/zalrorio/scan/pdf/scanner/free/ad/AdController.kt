package zalrorio.scan.pdf.scanner.free.ad

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.lang.ref.WeakReference

/**
 * The app-open ("resume") ad of the app: whether it may show when the user comes back to a
 * screen, the screen on top, and the ad loaded for it. Screens turn the flag off before sending the
 * user out (a share sheet, a permission prompt, the store) so that coming back shows no ad, and on
 * again afterwards. The screens name that one flag in many ways (showResumeAd, allowAd, visible,
 * isAppOpenAdEnabled, ...); every such name below reads and writes [isAppOpenAdEnabled].
 */
class AdController private constructor(context: Context) {

    private val appContext: Context = context.applicationContext ?: context

    /** Whether the app-open ad may show on the next return to the app. */
    var isAppOpenAdEnabled = true

    /** Set while the consent form is up; no ad is asked for meanwhile. */
    var isWaitingConsent = false

    private var topActivity: WeakReference<Activity>? = null

    /** The screen on top: the activity resumed last. */
    val currentActivity: Activity?
        get() = topActivity?.get()

    /** An app-open ad has loaded and waits to be shown. */
    var adLoaded = false

    /** A show waits for the load under way. */
    var adPending = false

    private var loading = false
    private var ad: AppOpenAd? = null

    init {
        (appContext as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                topActivity = WeakReference(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    var showResumeAd by ::isAppOpenAdEnabled
    var allowResumeAd by ::isAppOpenAdEnabled
    var isResumeAdEnabled by ::isAppOpenAdEnabled
    var canShowResumeAd by ::isAppOpenAdEnabled
    var enableOnResume by ::isAppOpenAdEnabled
    var adsEnabled by ::isAppOpenAdEnabled
    var enabled by ::isAppOpenAdEnabled
    var allowAd by ::isAppOpenAdEnabled
    var flag by ::isAppOpenAdEnabled
    var visible by ::isAppOpenAdEnabled
    @set:JvmName("setIsVisible")
    var isVisible by ::isAppOpenAdEnabled
    var suppressAd by ::isAppOpenAdEnabled
    var isBlocked by ::isAppOpenAdEnabled
    var adBlocked by ::isAppOpenAdEnabled
    var canShowRate by ::isAppOpenAdEnabled
    var rateDismissed by ::isAppOpenAdEnabled

    fun setAdState(enabled: Boolean) {
        isAppOpenAdEnabled = enabled
    }

    fun scheduleLoadRequest(enabled: Boolean) {
        isAppOpenAdEnabled = enabled
    }

    fun scheduleLoad(enabled: Boolean) {
        isAppOpenAdEnabled = enabled
    }

    fun setSkipNextAd(enabled: Boolean) {
        isAppOpenAdEnabled = enabled
    }

    /** Asks for an app-open ad unless one is loaded or loading, or consent is pending. */
    fun loadAd() {
        if (loading || adLoaded || isWaitingConsent) return
        loading = true
        AppOpenAd.load(appContext, AD_UNIT_ID, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                loading = false
                this@AdController.ad = ad
                adLoaded = true
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                loading = false
                adLoaded = false
                adPending = false
            }
        })
    }

    /** The one controller, every spelling of its accessor that the screens use. */
    object Access {
        fun getInstance(context: Context) = AdController.getInstance(context)
        fun get(context: Context) = getInstance(context)
        fun getAd(context: Context) = getInstance(context)
        fun getHolder(context: Context) = getInstance(context)
        fun forActivity(context: Context) = getInstance(context)
    }

    companion object {
        /** Where a screen keeps the flag across a re-creation. */
        const val SAVED_KEY = "rs_isapad"
        const val AD_STATE_KEY = SAVED_KEY

        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

        @JvmField val instance = Access
        @JvmField val factory = Access
        @JvmField val provider = Access
        @JvmField val holder = Access

        private var controller: AdController? = null

        @JvmStatic
        fun getInstance(context: Context): AdController {
            return controller ?: AdController(context).also { controller = it }
        }

        @JvmStatic
        fun get(context: Context): AdController = getInstance(context)
    }
}
