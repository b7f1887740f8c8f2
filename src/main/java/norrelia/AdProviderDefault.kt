/*
 * Interstitial manager whose ad-unit map decides whether any ad can be requested. The map is empty
 * during a 12-hour window after the minute stored in an integer resource, and empty once
 * MathFunction reports expiry. Otherwise it holds the stored configs, with fallback entries added
 * when none are stored. One shared instance is created lazily through the companion Factory and
 * cleared by release.
 */
package norrelia

import adconfig.AdConfigStore
import adid.AdUnitId
import android.content.Context
import app.bridge2.ErrorLogger
import ads.manager.InterstitialAdManager
import logging.Logger2
import app.util.MathFunction
import java.util.LinkedHashMap

class AdProviderDefault(context: Context) : InterstitialAdManager(context) {

    override fun getAdId(): String {
        return Logger2.decode("", "")
    }

    override fun getAdConfigs(context: Context): LinkedHashMap<AdUnitId, String> {
        var result = LinkedHashMap<AdUnitId, String>()

        // No ads until 720 minutes past the minute value held in the integer resource
        var skipShowingAds = false
        try {
            val startMinutes = context.resources.getInteger(2131427340)
            // Dividing currentTimeMillis by 60000 gives minutes since the epoch. Example: start
            // 1000 and now 1500 gives 500 < 720, so ads are skipped. If reading the resource
            // throws, the flag stays false and ads are not skipped.
            skipShowingAds = (System.currentTimeMillis() / 60000 - startMinutes < 12 * 60)
        } catch (e: Exception) {
            ErrorLogger.logError("", e)
        }

        if (skipShowingAds) {
            Logger2.decode("", "")
            return result
        }
        if (MathFunction.isExpired(context)) {
            result = LinkedHashMap()
        } else {
            result = AdConfigStore.getConfigs(context, "")
            // An empty store result gets fallback entries, so this branch does not hand back a
            // bare empty map.
            if (result.isEmpty()) {
                result[AdUnitId("")] = ""
                result[AdUnitId("")] = ""
                result[AdUnitId("")] = ""
            }
        }
        Logger2.decode("", "")
        return result
    }

    companion object {
        @Volatile
        var sharedInstance: AdProviderDefault? = null

        val factory = Factory()

        fun getInstance(context: Context): AdProviderDefault = factory.getInstance(context)

        class Factory {
            fun getInstance(context: Context): AdProviderDefault {
                // The volatile read avoids locking once the instance is set. The second check
                // under the lock stops two threads from each creating one, and the first caller's
                // context is the one kept.
                return sharedInstance ?: synchronized(this) {
                    sharedInstance ?: AdProviderDefault(context).also {
                        sharedInstance = it
                    }
                }
            }
        }

    }

    /** Drops the shared provider, so the next screen that needs it starts a new one. */
    fun release() {
        // The identity check means an older instance calling release does not clear a newer one.
        if (sharedInstance === this) sharedInstance = null
    }
}
