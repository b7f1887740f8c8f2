package app.adload

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import norrelia.LanguageSelectPresenter

/**
 * Hands a native ad loaded for the language screen to its [presenter]: the load is over and
 * the ad waits there to be shown.
 */
class AdLoadListener(
    private val presenter: LanguageSelectPresenter,
    private val context: Context
) : NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(ad: NativeAd) {
        presenter.isLoading = false
        presenter.mNativeAd = ad
    }
}
