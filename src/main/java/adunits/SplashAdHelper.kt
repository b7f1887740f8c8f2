package adunits

import android.app.Activity
import android.content.Context

/** The splash's full-screen ad as the main screen asks for it: load ahead, state, and show. */
object SplashAdHelper {
    /** Loads the splash ad for the next time (the flag is whether it is for a first open). */
    @JvmStatic
    fun preload(context: Context, firstOpen: Boolean) = FullAdCacheManager.getInstance(context).load(context)

    @JvmStatic
    fun isAdShowing(context: Context, includeLoading: Boolean): Boolean {
        val cache = FullAdCacheManager.getInstance(context)
        return cache.isShowing || (includeLoading && cache.isLoading)
    }

    @JvmStatic
    fun isLoading(context: Context): Boolean = FullAdCacheManager.getInstance(context).isLoading

    /** Shows the splash ad when one is ready; [callback] hears the end either way. */
    @JvmStatic
    fun showAd(activity: Activity, callback: FullScreenAdCallback) {
        val cache = FullAdCacheManager.getInstance(activity)
        cache.setAdListener(callback)
        cache.show(activity)
    }
}
