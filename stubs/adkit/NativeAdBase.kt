// A stand-in for the ad-manager library's native ad (see ErrorLogger.kt). It drives the Google
// Mobile Ads stand-in, whose every load reports "no fill", so no native ad is ever shown.
package adkit

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

/** One native ad unit shown in the layout [adSize]: the ad once loaded, and who hears about it. */
abstract class NativeAdBase(val adSize: Int) {
    var listener: adevents.SelectListener? = null
    var loadedAd: NativeAd? = null
    var loading = false

    abstract fun getAdUnitId(context: Context): String

    abstract fun getAdName(): String

    fun shouldSkipLoad(context: Context): Boolean = getAdUnitId(context).isEmpty()

    fun skipLoad(context: Context) {
        loading = false
        listener?.onAdLoadFailed(getAdName() + ": no ad unit")
    }

    /** Starts a load with [builder]; a failure goes to [listener]. */
    fun loadWith(activity: Activity, builder: AdLoader.Builder) {
        builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                loading = false
                listener?.onAdLoadFailed(getAdName() + ": " + error.message)
            }

            override fun onAdClicked() {
                listener?.onAdClicked()
            }
        }).build().loadAd(AdRequest.Builder().build())
    }

    /** Shows the loaded ad in its layout inside [container]; without one nothing changes. */
    fun showNativeAd(activity: Activity, container: ViewGroup) {
        if (loadedAd == null) return
        container.removeAllViews()
        LayoutInflater.from(activity).inflate(adSize, container, true)
        listener?.onAdShowed(true)
    }

    fun dispose(context: Context) {
        loadedAd?.destroy()
        loadedAd = null
        loading = false
    }
}
