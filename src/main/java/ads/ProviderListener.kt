/*
 * Relays an entry's ad events to its owning BaseAdProvider. Clicks, closes and show results are
 * logged and forwarded, a load failure moves on to the next config, and a successful load resets
 * the chain and shows the ad in the provider's container.
 */
package ads

import ads.manager.BaseAdLoader
import adevents.SelectListener
import android.content.Context
import android.view.View

class ProviderListener(val owner: BaseAdProvider, val context: Context) : SelectListener() {

    override fun onAdClicked() {
        owner.logAdClick()
        owner.notifyAdClicked()
    }

    override fun onAdClosed() {
        BaseAdLoader.logAdClose(owner)
        BaseAdLoader.notifyAdClosed(owner)
    }

    // 当前广告加载失败, 尝试下一个配置.
    override fun onAdLoadFailed(errorMsg: String) {
        with(owner) {
            // Logs only while index is in range. For example, with 3 configs a failure at index 0
            // logs "index = 1 count = 3", then index becomes 1 and the second config is tried.
            if (index < getAdConfigs(this@ProviderListener.context).size) {
                logLoadFailed("index = ${index + 1} count = ${getAdConfigs(this@ProviderListener.context).size} load next! errorMsg = $errorMsg")
            }
            index++
            val activity = activityRef?.get()
            // If the activity has been collected, this is null and loadAd ends the chain through
            // its failure path.
            loadAd(activity)
        }
    }

    override fun onAdLoaded() {
        with(owner) {
            // Clears the load-in-progress flag; from here hasAd reports true, so later show calls
            // display the ad directly.
            loaded = false
            index = 0
            logLoadSuccess()
            notifyAdLoaded()

            if (activityRef != null) {
                val activity = activityRef?.get()
                if (activity != null) {
                    // Displays only when show has set a container; after showOrLoad alone, the ad
                    // stays loaded until show is called.
                    if (adContainer != null) {
                        if (adContainer?.visibility != View.VISIBLE) {
                            adContainer?.visibility = View.VISIBLE
                        }
                        if (bannerAd != null) {
                            bannerAd!!.showBanner(activity, adContainer!!)
                        } else if (nativeAd != null) {
                            nativeAd!!.showNativeAd(
                                activity,
                                adContainer!!
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onAdShowed(closed: Boolean) {
        with(owner) {
            logAdShowResult(closed)
            notifyAdShowed(closed)
        }
    }
}
