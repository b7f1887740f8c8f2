/*
 * Supplies ad-unit maps for a BaseAdProvider created with AdLayoutHelper.getAdLayoutIdForType. The
 * map uses three AdUnitConfig defaults and no alternate ones, under the same 12-hour startup
 * window and expiry rules. shouldShowAd is a separate gate that rejects premium users, the startup
 * window, restricted devices and remotely disabled ads. One instance is shared through the
 * companion Factory, which accepts only a BaseAppActivity; destroy or unregister clears it.
 */
package norrelia

import adconfig.AdConfigStore
import adid.AdUnitId
import ads.BaseAdProvider
import adunit.AdUnitConfig
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import app.base2.BaseAppActivity
import device.DeviceUtils
import app.bridge2.ErrorLogger
import logging.Logger2
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import app.util.MathFunction
import java.util.LinkedHashMap

class AdProviderSubscription(context: Context, res: Int) : BaseAdProvider(context, res) {

    override fun getAdId(): String {
        return Logger2.decode("", "")
    }

    override fun getAdConfigs(context: Context): LinkedHashMap<AdUnitId, String> {
        var result = LinkedHashMap<AdUnitId, String>()
        // No ads until 720 minutes past the minute value held in the integer resource
        var skipShowingAds = false
        try {
            val startMinutes = context.resources.getInteger(2131427340)
            // Example: resource minute 500 and current minute 900 gives 400 < 720, so ads are
            // skipped. A failed resource read leaves them enabled.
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
            // The three trailing nulls leave the alternate config slots unset, where the other
            // providers pass AdUnitConfigAlt values.
            result = AdConfigStore.getConfigsWithDefaults(
                context, ""
                , AdUnitConfig("", 1),
                AdUnitConfig("", 1),
                AdUnitConfig("", 1), null, null, null)
        }
        Logger2.decode("", "")
        return result
    }

    /**
     * Resetting sharedInstance lets the next getInstance build a new provider with a fresh layout
     * id.
     */
    override fun destroy(activity: Activity) {
        super.destroy(activity)
        sharedInstance = null
    }

    /** [destroy] under the name a screen leaving calls it by. */
    fun unregister(activity: Activity) = destroy(activity)

    /**
     * Checks run in order: premium returns false first, then the startup window, then the device
     * restriction and the remote ads switch. It returns true only when none of these applies.
     */
    fun shouldShowAd(context: Context): Boolean {
        val remoteConfig = RemoteConfig.getInstance()
        if (RemoteConfig.isPremium(context)) {
            return false
        }

        var anyActiveResult = false

        // The cast throws ClassCastException if the context is not a BaseAppActivity, so callers
        // must pass one.
        val activity = context as BaseAppActivity
        var skipShowingAds = false
        try {
            val startMinutes = activity.resources.getInteger(2131427340)
            skipShowingAds = (System.currentTimeMillis() / 60000 - startMinutes < 12 * 60)
        } catch (e: Exception) {
            ErrorLogger.logError("", e)
        }


        if (skipShowingAds) {
            return false
        }

        anyActiveResult = !DeviceUtils.isRestricted(context) && !remoteConfig.isAdsDisabled(context)

        return anyActiveResult
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        var sharedInstance: AdProviderSubscription? = null

        val factory = Factory()

        @JvmStatic
        fun getInstance(context: BaseAppActivity): AdProviderSubscription = factory.getInstance(context)

        class Factory {
            fun getInstance(context: BaseAppActivity): AdProviderSubscription {
                // Only the first caller's activity and layout id are used. Later calls return the
                // same instance until destroy clears it.
                return sharedInstance ?: synchronized(this) {
                    sharedInstance ?: AdProviderSubscription(
                        context,
                        AdLayoutHelper.getAdLayoutIdForType(context)
                    ).also { sharedInstance = it }
                }
            }
        }

    }
}
