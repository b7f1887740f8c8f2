// A stand-in for the ad-manager library's app-open ad holder (its name in the app's build:
// adsource.FeedbackLogUploadTask), because that library is not part of this build. It drives the
// Google Mobile Ads stand-in, whose every load reports "no fill", so no app-open ad is ever shown.
package adsource

import android.content.Context
import com.google.android.gms.ads.appopen.AppOpenAd

/** One app-open ad unit: the ad once loaded, and who hears about it. */
abstract class FeedbackLogUploadTask {
    var ad: AppOpenAd? = null
    var listener: adevent.SelectListener? = null
    var loading = false

    abstract fun getAdUnitId(context: Context): String

    abstract fun adKey(): String

    fun isLoaded(): Boolean = ad != null

    /** A unit without an id has nothing to load. */
    fun shouldSkipLoad(context: Context): Boolean = getAdUnitId(context).isEmpty()

    /** Reports a skipped load as failed, so the caller moves on to its next unit. */
    fun skipLoad(context: Context) {
        loading = false
        listener?.onAdLoadFailed(adKey() + ": no ad unit")
    }

    fun dispose(context: Context) {
        ad = null
        loading = false
    }
}
