package ads

import adkit.NativeAdLoadedListener
import android.content.Context

/** The native ads' loader: screens register [callbacks] and clear them as they close. */
class NativeAdLoader private constructor() {
    val callbacks = ArrayList<NativeAdLoadedListener>()

    companion object {
        private var instance: NativeAdLoader? = null

        @JvmStatic
        fun getInstance(context: Context): NativeAdLoader = instance ?: NativeAdLoader().also { instance = it }
    }
}

/** The native banners' loader: screens register [callbacks] and clear them as they close. */
class NativeBannerLoader private constructor() {
    val callbacks = ArrayList<NativeAdLoadedListener>()

    companion object {
        private var instance: NativeBannerLoader? = null

        @JvmStatic
        fun getInstance(context: Context): NativeBannerLoader = instance ?: NativeBannerLoader().also { instance = it }
    }
}
