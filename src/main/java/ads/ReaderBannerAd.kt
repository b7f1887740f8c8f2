package ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * The PDF reader's bottom banner: [showBanner] loads one through the Mobile Ads SDK and puts it
 * into the container once it has loaded; the [BannerListener] hears either way.
 */
class ReaderBannerAd private constructor() {
    private var listener: BannerListener? = null
    private var adView: AdView? = null

    fun setBannerListener(listener: BannerListener?) {
        this.listener = listener
    }

    fun showBanner(activity: Activity, container: ViewGroup) {
        destroy(activity)
        val view = AdView(activity)
        view.setAdSize(AdSize.BANNER)
        view.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                container.removeAllViews()
                container.addView(view)
                listener?.onLoaded(true)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                listener?.onFailed()
            }
        })
        adView = view
        view.loadAd(AdRequest.Builder().build())
    }

    /** Drops the banner and its listener; the reader calls this as it closes. */
    fun destroy(activity: Activity) {
        adView?.destroy()
        adView = null
    }

    companion object {
        private var instance: ReaderBannerAd? = null

        @JvmStatic
        fun getInstance(context: Context): ReaderBannerAd = instance ?: ReaderBannerAd().also { instance = it }
    }
}
