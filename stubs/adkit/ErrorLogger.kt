// A stand-in for the ad-manager library's banner ad (its name in the app's build:
// adkit.ErrorLogger), because that library is not part of this build. It drives the Google Mobile
// Ads stand-in, whose every load reports "no fill", so no banner is ever shown.
package adkit

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/** One banner ad unit: its view once loaded, and who hears about it. */
abstract class ErrorLogger {
    var listener: adevents.SelectListener? = null
    var adView: AdView? = null
    var loading = false

    abstract fun getAdUnitId(context: Context): String

    abstract fun getAdName(): String

    /** A unit without an id has nothing to load. */
    fun shouldSkipLoad(context: Context): Boolean = getAdUnitId(context).isEmpty()

    /** Reports a skipped load as failed, so the caller moves on to its next unit. */
    fun skipLoad(context: Context) {
        loading = false
        listener?.onAdLoadFailed(getAdName() + ": no ad unit")
    }

    /** Puts the loaded banner into [container]; without one nothing changes. */
    fun showBanner(activity: Activity, container: ViewGroup) {
        val view = adView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        container.removeAllViews()
        container.addView(view)
        listener?.onAdShowed(true)
    }

    fun dispose(context: Context) {
        adView?.destroy()
        adView = null
        loading = false
    }

    companion object {
        @JvmStatic
        fun getBannerSize(activity: Activity): AdSize = AdSize.BANNER
    }
}
