// A stand-in for the ad-manager library's native load listener (see NativeAdBase.kt).
package adkit

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

/** Hands a loaded native ad to [ad] and its listener. */
class NativeAdLoadedListener(private val ad: NativeAdBase, private val context: Context) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        ad.loading = false
        ad.loadedAd = nativeAd
        ad.listener?.onAdLoaded()
    }
}
