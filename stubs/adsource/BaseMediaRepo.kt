// A stand-in for the ad-manager library's interstitial ad holder (its name in the app's build:
// adsource.BaseMediaRepo), because that library is not part of this build. It drives the Google
// Mobile Ads stand-in, whose every load reports "no fill", so no interstitial is ever shown.
package adsource

import android.content.Context
import com.google.android.gms.ads.interstitial.InterstitialAd

/** One interstitial ad unit: the ad once loaded, and who hears about it. */
abstract class BaseMediaRepo {
    var ad: InterstitialAd? = null
    var callback: adevent.SelectListener? = null
    var loading = false
    var loadedAt = 0L

    abstract fun adKey(): String

    /** A loaded ad is kept for an hour, after which the ad server no longer honours it. */
    fun isFresh(context: Context): Boolean =
        ad != null && System.currentTimeMillis() - loadedAt < 60 * 60 * 1000L

    /** Reports the ad already held as loaded. */
    fun reuse(context: Context) {
        loading = false
        callback?.onAdLoaded()
    }

    fun release() {
        ad = null
        loading = false
    }
}
