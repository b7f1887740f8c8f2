package adunits

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * A full-screen ad kept ready between screens: [load] fetches one through the Mobile Ads SDK,
 * [show] puts it up once and tells the [listeners] when it is over (or could not show).
 */
open class FullAdCache {
    val listeners = ArrayList<FullScreenAdCallback>()
    private var ad: InterstitialAd? = null
    var isLoading = false
        private set
    var isShowing = false
        private set

    fun isAdAvailable(context: Context): Boolean = ad != null

    /** Makes [callback] the one listener of the next show. */
    fun setAdListener(callback: FullScreenAdCallback) {
        listeners.clear()
        listeners.add(callback)
    }

    fun load(context: Context) {
        if (ad != null || isLoading) return
        isLoading = true
        InterstitialAd.load(context, "", AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                isLoading = false
                this@FullAdCache.ad = ad
            }

            override fun onAdFailedToLoad(error: com.google.android.gms.ads.LoadAdError) {
                isLoading = false
            }
        })
    }

    fun show(activity: Activity) {
        val current = ad ?: return finish(false)
        ad = null
        current.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                isShowing = true
            }

            override fun onAdDismissedFullScreenContent() = finish(true)

            override fun onAdFailedToShowFullScreenContent(error: AdError) = finish(false)
        })
        current.show(activity)
    }

    private fun finish(shown: Boolean) {
        isShowing = false
        ArrayList(listeners).forEach { it.onAdFinished(shown) }
    }
}

/** The splash's full-screen ad, which the main screen shows when it opens. */
class FullAdCacheManager private constructor() : FullAdCache() {
    companion object {
        private var instance: FullAdCacheManager? = null

        @JvmStatic
        fun getInstance(context: Context): FullAdCacheManager =
            instance ?: FullAdCacheManager().also { instance = it }
    }
}

/** The full-screen ad shown after the guide. */
class GuideFullAd private constructor() : FullAdCache() {
    companion object {
        private var instance: GuideFullAd? = null

        @JvmStatic
        fun getInstance(context: Context): GuideFullAd = instance ?: GuideFullAd().also { instance = it }
    }
}

/** The main screen's own full-screen ad. */
class HomeFullAd private constructor() : FullAdCache() {
    companion object {
        private var instance: HomeFullAd? = null

        @JvmStatic
        fun getInstance(context: Context): HomeFullAd = instance ?: HomeFullAd().also { instance = it }
    }
}
