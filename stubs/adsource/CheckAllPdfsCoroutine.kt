// A stand-in for the ad-manager library's interstitial load callback (its name in the app's
// build: adsource.CheckAllPdfsCoroutine); see BaseMediaRepo.kt.
package adsource

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** Hands the outcome of an interstitial load to [entry] and its callback. */
class CheckAllPdfsCoroutine(private val entry: BaseMediaRepo, private val context: Context) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        entry.loading = false
        entry.ad = ad
        entry.loadedAt = System.currentTimeMillis()
        entry.callback?.onAdLoaded()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        entry.loading = false
        entry.callback?.onAdLoadFailed(entry.adKey() + ": " + error.message)
    }
}
