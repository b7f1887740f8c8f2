// A stand-in for the ad-manager library's app-open load callback (its name in the app's build:
// adkit.AppOpenLoadCallback), because that library is not part of this build: it hands the
// Mobile Ads stand-in's answer (always "no fill") to the ad unit's listener.
package adkit

import adsource.FeedbackLogUploadTask
import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/** Keeps a loaded ad in [holder], or reports the failure to its listener. */
class AppOpenLoadCallback(private val holder: FeedbackLogUploadTask, private val context: Context) :
    AppOpenAd.AppOpenAdLoadCallback() {

    override fun onAdLoaded(ad: AppOpenAd) {
        holder.ad = ad
        holder.loading = false
        holder.listener?.onAdLoaded()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        holder.loading = false
        holder.listener?.onAdLoadFailed(error.message)
    }
}
