package adlifecycle

import adlog.AdLogger
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.admanager.ads.admob.core.callback.AppOpenLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import java.lang.ref.WeakReference

/**
 * Drives one app-open ad unit through the activities' lifecycle: it loads the unit's ad
 * ([loadAd]), keeps it until it is shown ([isAdLoaded], [showAppOpenAd]), and lets the subclass
 * decide when it may show ([shouldShowAd], [showAdIfNeeded]).
 */
abstract class AdLifecycleManager(context: Context?) : Application.ActivityLifecycleCallbacks {
    /** A load is running; no second one starts meanwhile. */
    @JvmField var isLoading = false

    /** Loads may start. */
    @JvmField var canLoad = true

    /** Showing is allowed; [skipNextShow] clears it for one show. */
    @JvmField var showAllowed = true

    /** The app is on screen. */
    @JvmField var isForeground = true

    /** The unit is switched on. */
    @JvmField var isEnabledFlag = true

    /** The activity the last load started from. */
    var activityRef: WeakReference<Activity>? = null

    /** The loaded ad, kept until it is shown. */
    @JvmField var ad: AppOpenAd? = null

    /** The app's return to the foreground was handled already. */
    var startHandled = false

    /** Whether going to the background makes the next return be handled again. */
    var resetOnPause = false

    abstract fun getAdName(): String

    abstract fun getAdUnitId(context: Context): String

    open fun shouldShowAd(context: Context): Boolean = showAllowed && isForeground && isEnabledFlag

    fun isAdLoaded(): Boolean = ad != null

    fun hasAd(activity: Activity): Boolean = isAdLoaded()

    fun canShowAppOpen(activity: Activity): Boolean = shouldShowAd(activity) && isAdLoaded()

    /** Shows the loaded ad once; it is dropped as it shows. */
    fun showAppOpenAd(activity: Activity) {
        val loaded = ad ?: return
        ad = null
        loaded.show(activity)
    }

    open fun showAdIfNeeded(activity: Activity) {
        if (canShowAppOpen(activity)) showAppOpenAd(activity)
    }

    fun showAd(activity: Activity) = showAdIfNeeded(activity)

    open fun skipNextShow() {
        showAllowed = false
    }

    fun onLoadStart() = AdLogger.log(getAdName(), "start load")

    fun onLoadPending() = AdLogger.log(getAdName(), "load pending")

    fun onAdReady() = AdLogger.log(getAdName(), "ad ready")

    fun loadAd(activity: Activity) {
        val context = activity.applicationContext
        isLoading = true
        AppOpenAd.load(context, getAdUnitId(context), AdRequest.Builder().build(), 1, AppOpenLoadCallback(this, context))
    }

    open fun onActivityShown(activity: Activity) {}

    open fun onActivityHidden(activity: Activity) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
