/*
 * Keeps at most one banner view: each show destroys the previous one before building a new view.
 * The view goes into the container only when the SDK reports a load; a failed load leaves the
 * container as it was and only tells the listener. The listener is read when each callback fires,
 * so changing it later changes who hears about a load already running.
 */
package adunits

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * The main screen's bottom banner: [show] loads one through the Mobile Ads SDK and puts it into
 * the container once it has loaded; the listener hears either way.
 */
class BannerAd internal constructor() {
    private var listener: AdListener? = null
    private var adView: AdView? = null

    fun setListener(listener: AdListener?) {
        this.listener = listener
    }

    fun show(activity: Activity, container: ViewGroup) {
        // If show is called again before the earlier banner has loaded, that earlier view is
        // destroyed here and never reaches the container.
        destroy(activity)
        val view = AdView(activity)
        view.setAdSize(AdSize.BANNER)
        view.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                // Clears anything already in the container, such as an earlier banner, so only
                // this banner remains in it.
                container.removeAllViews()
                container.addView(view)
                listener?.onAdLoaded(true)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                listener?.onAdFailed()
            }
        })
        adView = view
        view.loadAd(AdRequest.Builder().build())
    }

    fun destroy(activity: Activity) {
        adView?.destroy()
        // Clearing the field makes a second destroy do nothing.
        adView = null
    }

    companion object {
        private var instance: BannerAd? = null

        @JvmStatic
        fun getInstance(context: Context): BannerAd = instance ?: BannerAd().also { instance = it }
    }
}
