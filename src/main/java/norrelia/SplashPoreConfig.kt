/*
 * Lazily built singleton native-ad provider for splash, using AdLayoutHelper's native layout,
 * whose getAdConfigs resolves units under the "Pore01" placement name. Creation, reset on destroy,
 * the 12-hour post-update block and the MathFunction.isExpired gate work as in
 * SplashDefaultConfig. The differences are the non-empty name passed to
 * AdConfigStore.resolveAdConfigs and the logging through AdLayoutHelper that follows.
 */
package norrelia

import logging.Logger2
import app.bridge2.ErrorLogger
import app.ads.splash.SplashAdLoader
import app.util.MathFunction
import adconfig.AdConfigStore
import adunit.AdUnitConfig
import adunit.AdUnitConfigAlt
import ads.BaseAdProvider
import adid.AdUnitId
import zalrorio.scan.pdf.scanner.free.R

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import java.util.LinkedHashMap

class SplashPoreConfig(
    context: Context,
    layoutRes: Int
) : BaseAdProvider(context, layoutRes) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        var instance: SplashPoreConfig? = null

        val factory = Factory()

    }

    class Factory {
        fun getInstance(context: Context): SplashPoreConfig {
            // The lock on the Factory object plus the volatile field lets concurrent callers see
            // one instance.
            return instance ?: synchronized(this) {
                instance ?: SplashPoreConfig(
                    context,
                    AdLayoutHelper.getNativeAdLayoutId(context)
                ).also { instance = it }
            }
        }
    }

    override fun getAdId(): String {
        return Logger2.d("", "")
    }

    override fun getAdConfigs(context: Context): LinkedHashMap<AdUnitId, String> {
        // No ads within 12 hours of the update time
        val isRecentUpdate = try {
            val lastUpdateTime = context.resources.getInteger(R.integer.app_update_time)
            val nowMinutes = System.currentTimeMillis() / (60 * 1000)
            // The difference is minutes since the epoch minus the resource value. Under 720 means
            // within the window, and a negative difference, from a future value, also counts as
            // recent.
            nowMinutes - lastUpdateTime < 12 * 60
        } catch (ex: Exception) {
            // If the resource cannot be read, the window is treated as passed and the code moves
            // on to the expiry check.
            ErrorLogger.l("", ex)
            false
        }
        if (isRecentUpdate) {
            Logger2.d("", "")
            return LinkedHashMap()
        }
        val SplashPoreInitial = SplashAdLoader.INITIAL
        val adConfigs: LinkedHashMap<AdUnitId, String> = if (MathFunction.isExpired(context)) {
            LinkedHashMap()
        } else {
            AdConfigStore.resolveAdConfigs(
                context,
                    "Pore01",
                    AdUnitConfig("", 1),
                    AdUnitConfig("", 1),
                    AdUnitConfig("", 1),
                    AdUnitConfigAlt("", 1),
                    AdUnitConfigAlt("", 1),
                    AdUnitConfigAlt("", 1)
            )
        }
        Logger2.d("", "")
        AdLayoutHelper.logAdConfig(adConfigs, context)
        return adConfigs
    }

    override fun destroy(activity: Activity) {
        super.destroy(activity)
        instance = null
    }
}
