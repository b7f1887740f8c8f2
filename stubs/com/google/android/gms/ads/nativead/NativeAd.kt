// A stand-in for the Google Mobile Ads native ad (see ../AdRequest.kt): no instance is ever made,
// as every load reports "no fill".
package com.google.android.gms.ads.nativead

/** A loaded native ad. */
abstract class NativeAd {
    abstract fun destroy()

    /** Told when a native ad has loaded. */
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}
