package app.splashad

import android.content.Context

/**
 * The splash screen's ad. Ads never fill in this build (see the ad stand-ins), so no splash ad is
 * ever loaded or loading.
 */
class SplashAdManager private constructor() {
    @Volatile
    var isLoading: Boolean = false
        private set

    fun isAdLoaded(context: Context): Boolean = false

    companion object {
        private val instance = SplashAdManager()

        @JvmStatic
        fun getInstance(context: Context): SplashAdManager = instance
    }
}
