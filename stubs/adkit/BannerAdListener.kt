// A stand-in for the ad-manager library's banner load listener (see ErrorLogger.kt).
package adkit

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/** Hands the outcome of a banner load to [ad] and its listener. */
class BannerAdListener(private val ad: ErrorLogger, private val view: AdView, private val context: Context) : AdListener() {
    override fun onAdLoaded() {
        ad.loading = false
        ad.adView = view
        ad.listener?.onAdLoaded()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        ad.loading = false
        ad.listener?.onAdLoadFailed(ad.getAdName() + ": " + error.message)
    }

    override fun onAdClicked() {
        ad.listener?.onAdClicked()
    }
}
