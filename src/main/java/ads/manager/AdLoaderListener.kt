/*
 * Relays one ad source's events to an InterstitialAdManager. Clicks, closes and show results are
 * logged and passed to its listeners, and a success clears loading and loadIndex. A failure
 * advances loadIndex and asks loadNextAd to try the next configured unit in the activity still
 * held, if there is one.
 */
package ads.manager

import adevent.SelectListener
import android.content.Context

class AdLoaderListener(
    val adLoader: InterstitialAdManager,
    val context: Context
) : SelectListener() {
    override fun onAdClick() {
        adLoader.logAdClick()
        adLoader.notifyAdClicked()
    }

    override fun onAdClose() {
        BaseAdLoader.logAdClose(adLoader)
        BaseAdLoader.notifyAdClosed(adLoader)
    }

    override fun onAdLoadFailed(errorMsg: String?) {
        if (adLoader.loadIndex < adLoader.getAdConfigs(context).size) {
            adLoader.logLoadFailed("index = ${adLoader.loadIndex} count = ${adLoader.getAdConfigs(context).size} load next! errorMsg = $errorMsg")
        }
        adLoader.loadIndex++
        adLoader.loadNextAd(adLoader.activityRef?.get())
    }

    override fun onAdLoaded() {
        adLoader.loading = false
        adLoader.loadIndex = 0
        adLoader.logLoadSuccess()
        adLoader.notifyAdLoaded()
    }

    override fun onAdShow(show: Boolean) {
        adLoader.logAdShowResult(show)
        adLoader.notifyAdShowed(show)
    }
}
