package ads

import adunits.AdListener
import adunits.BannerAd
import android.app.Activity
import android.content.Context
import android.view.ViewGroup

/**
 * The PDF reader's bottom banner: a [BannerAd] of its own, apart from the main screen's; the
 * [BannerListener] hears whether it failed or loaded.
 */
class ReaderBannerAd private constructor() {
    private val banner = BannerAd()

    fun setBannerListener(listener: BannerListener?) {
        banner.setListener(listener?.let {
            object : AdListener() {
                override fun onAdFailed() = it.onFailed()
                override fun onAdLoaded(shown: Boolean) = it.onLoaded(shown)
            }
        })
    }

    fun showBanner(activity: Activity, container: ViewGroup) = banner.show(activity, container)

    /** Drops the banner; the reader calls this as it closes. */
    fun destroy(activity: Activity) = banner.destroy(activity)

    companion object {
        private var instance: ReaderBannerAd? = null

        @JvmStatic
        fun getInstance(context: Context): ReaderBannerAd = instance ?: ReaderBannerAd().also { instance = it }
    }
}
