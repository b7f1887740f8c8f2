/*
 * Names an interstitial slot for BaseMediaRepo; only adKey is supplied here.
 */
package ads.manager

import adsource.BaseMediaRepo

class InterstitialAdEntry(
    val key: String,
    val adId: String
) : BaseMediaRepo() {
    override fun adKey(): String = key
}
