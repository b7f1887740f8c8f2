// A stand-in for the Google Mobile Ads banner view (see AdRequest.kt): it stays empty and reports
// "no fill" for every load.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

/** The size of a banner. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

/** A banner ad view. */
class AdView(context: Context) : FrameLayout(context) {
    private var adUnitId: String = ""
    private var adSize: AdSize? = null
    private var adListener: AdListener? = null

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    fun loadAd(request: AdRequest) {
        NoFill.post { adListener?.onAdFailedToLoad(it) }
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {
        adListener = null
    }
}
