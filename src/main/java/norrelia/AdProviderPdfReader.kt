/*
 * Builds ad-unit maps for a BaseAdProvider created with the layout id from
 * AdLayoutHelper.getNativeAdLayoutId. Ads are withheld during the 12-hour startup window and after
 * expiry. Otherwise one of two default sets is picked by the stored print count, and the chosen
 * flag and the resulting map are logged. A single instance is shared through the companion
 * Factory, and destroy resets it so the next getInstance builds another.
 */
package norrelia

import adconfig.AdConfigStore
import adid.AdUnitId
import ads.BaseAdProvider
import adunit.AdUnitConfig
import adunit.AdUnitConfigAlt
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import app.filedata.AppSettings
import app.bridge2.ErrorLogger
import logging.Logger2
import app.util.MathFunction
import java.util.LinkedHashMap

class AdProviderPdfReader(context: Context, res: Int) : BaseAdProvider(context, res) {

    override fun getAdId(): String {
        return Logger2.decode("", "")
    }

    override fun getAdConfigs(context: Context): LinkedHashMap<AdUnitId, String> {
        var result = LinkedHashMap<AdUnitId, String>()

        // No ads until 720 minutes past the minute value held in the integer resource
        var skipShowingAds = false
        try {
            val startMinutes = context.resources.getInteger(2131427340)
            // Example: resource minute 1000 and current minute 1600 gives 600 < 720, so an empty
            // map is returned. If the resource read throws, the window is treated as over.
            skipShowingAds = (System.currentTimeMillis() / 60000 - startMinutes < 12 * 60)
        } catch (e: Exception) {
            ErrorLogger.logError("", e)
        }

        if (skipShowingAds) {
            Logger2.decode("", "")
            return result
        }
        val noOfPrint = AppSettings.factory.getInstance(context).getPrintCount()
        // Counts 0 and 1 select the first default set, and 2 or more select the second.
        val isNewUser = noOfPrint < 2
        Logger2.log("PDFReaderBanner is New User : $isNewUser")
        // Expiry is checked before the print-count split, so an expired state always yields an
        // empty map.
        if (MathFunction.isExpired(context)) {
            result = LinkedHashMap()
        }else if (isNewUser) {
            result = AdConfigStore.getConfigsWithDefaults(
                context, ""
                , AdUnitConfig("", 1),
                AdUnitConfig("", 1),
                AdUnitConfig("", 1),
                AdUnitConfigAlt("", 1),
                AdUnitConfigAlt("", 1),
                AdUnitConfigAlt("", 1)
            )
        } else {
            result = AdConfigStore.getConfigsWithDefaults(
                context, ""
                , AdUnitConfig("", 1),
                AdUnitConfig("", 1),
                AdUnitConfig("", 1),
                AdUnitConfigAlt("", 1),
                AdUnitConfigAlt("", 1),
                AdUnitConfigAlt("", 1)
            )
        }
        Logger2.decode("", "")
        AdLayoutHelper.logAdConfig(result, context)
        return result
    }

    /**
     * Resetting sharedInstance after base teardown forces a new provider, and a freshly resolved
     * layout id, on the next request.
     */
    override fun destroy(activity: Activity) {
        super.destroy(activity)
        sharedInstance = null
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        var sharedInstance: AdProviderPdfReader? = null

        val factory = Factory()

        class Factory {
            fun getInstance(
                context: Context,
            ): AdProviderPdfReader {
                // The lock is only taken while no instance exists, and the recheck inside prevents
                // two threads from constructing two providers.
                return sharedInstance ?: synchronized(this) {
                    sharedInstance ?: AdProviderPdfReader(
                        context,
                        AdLayoutHelper.getNativeAdLayoutId(context)
                    ).also { sharedInstance = it }
                }
            }
        }

    }
}
