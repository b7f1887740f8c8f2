// A stand-in for the Google Mobile Ads native ad loader (see AdRequest.kt): every load reports
// "no fill" to the loader's ad listener, so no native ad is ever handed out.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

/** Loads native ads for one ad unit. */
class AdLoader private constructor(private val listener: AdListener?) {

    fun loadAd(request: AdRequest) {
        NoFill.post { listener?.onAdFailedToLoad(it) }
    }

    class Builder(context: Context, adUnitId: String) {
        private var listener: AdListener? = null
        private var nativeListener: NativeAd.OnNativeAdLoadedListener? = null

        /** Where loaded native ads go (the app's build names this c). */
        fun c(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeListener = listener }

        fun withAdListener(listener: AdListener) = apply { this.listener = listener }

        fun build(): AdLoader = AdLoader(listener)
    }
}
