// A stand-in for the ad-manager library's interstitial show callback (its name in the app's
// build: adsource.CheckRecordContinuation); see BaseMediaRepo.kt.
package adsource

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/** Hands what happens to a shown interstitial to [entry]'s callback; a closed ad is used up. */
class CheckRecordContinuation(private val entry: BaseMediaRepo, private val context: Context) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        entry.callback?.onAdShow(true)
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        entry.ad = null
        entry.callback?.onAdShow(false)
    }

    override fun onAdDismissedFullScreenContent() {
        entry.ad = null
        entry.callback?.onAdClose()
    }

    override fun onAdClicked() {
        entry.callback?.onAdClick()
    }
}
