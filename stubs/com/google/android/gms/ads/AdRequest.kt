// A stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), because no ad server can
// be reached here and the SDK is not to be shipped: requests are built as usual, and every load
// ends with "no fill" (see NoFill), so no ad is ever shown and the app goes on without one.
package com.google.android.gms.ads

import android.os.Bundle
import android.os.Handler
import android.os.Looper

/** An ad request: the extras handed to mediation adapters. */
class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = LinkedHashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) = apply { this.extras[adapterClass] = extras }

        fun build(): AdRequest = AdRequest(LinkedHashMap(extras))
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

/** An error of the ads SDK. */
open class AdError(val code: Int, val message: String, val domain: String)

/** Why an ad did not load. */
class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

/** Told whether a full-screen ad loaded. */
abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}

    open fun onAdFailedToLoad(error: LoadAdError) {}
}

/** Told how a full-screen ad is shown and closed. */
abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

/** Told what happens to a banner. */
abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdImpression() {}
}

/** The answer every load gets here, delivered on the main thread as the SDK does. */
internal object NoFill {
    fun error() = LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")

    fun post(block: (LoadAdError) -> Unit) {
        Handler(Looper.getMainLooper()).post { block(error()) }
    }
}
