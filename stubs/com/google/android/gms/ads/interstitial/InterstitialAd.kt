// A stand-in for the Google Mobile Ads interstitial ad (see ../AdRequest.kt): every load reports
// "no fill", so no instance is ever handed out.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.NoFill

/** An interstitial ad. */
abstract class InterstitialAd {
    abstract fun setFullScreenContentCallback(callback: FullScreenContentCallback?)

    abstract fun show(activity: Activity)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            NoFill.post { callback.onAdFailedToLoad(it) }
        }
    }
}

/** Told whether an interstitial ad loaded. */
abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
