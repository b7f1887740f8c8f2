// A stand-in for the ad-manager library's app-open load callback (see adkit/AppOpenLoadCallback.kt
// for the same one on another holder), because that library is not part of this build: it keeps
// what the Mobile Ads stand-in delivers (always "no fill") in the ad unit's manager.
package com.admanager.ads.admob.core.callback

import adlifecycle.AdLifecycleManager
import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/** Keeps a loaded ad in [holder], or ends its load on failure. */
class AppOpenLoadCallback(private val holder: AdLifecycleManager, private val context: Context) :
    AppOpenAd.AppOpenAdLoadCallback() {

    override fun onAdLoaded(ad: AppOpenAd) {
        holder.ad = ad
        holder.isLoading = false
        holder.onAdReady()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        holder.isLoading = false
    }
}
