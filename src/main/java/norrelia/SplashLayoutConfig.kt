/*
 * Singleton splash-ad provider whose container layout is picked once, at creation, by region and
 * screen size. getAdConfigs applies the same 12-hour post-update and expiry gates as the other
 * splash providers. It then resolves three AdUnitConfig entries with the three alternate slots
 * left null, and does not log the result. isAdEnabled is a separate yes/no check that combines
 * premium status, the update window and the remote adSwitch flag.
 */
package norrelia

import logging.Logger2
import app.bridge2.ErrorLogger
import app.ads.splash.SplashAdLoader
import app.util.MathFunction
import adconfig.AdConfigStore
import adunit.AdUnitConfig
import ads.BaseAdProvider
import adid.AdUnitId
import device.DeviceUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import java.util.LinkedHashMap

class SplashLayoutConfig(
    context: Context,
    layoutRes: Int
) : BaseAdProvider(context, layoutRes) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        var instance: SplashLayoutConfig? = null

        val factory = Factory()

    }

    class Factory {
        fun getInstance(context: Context): SplashLayoutConfig {
            return instance ?: synchronized(this) {
                instance ?: SplashLayoutConfig(
                    context,
                    if (AdLayoutHelper.isRussianRegion(context)) {
                        if (DeviceUtils.isCompactDevice(context)) {
                            R.layout.splash_ad_container_one_ru
                        } else {
                            R.layout.splash_ad_container_two_ru
                        }
                    } else {
                        if (DeviceUtils.isCompactDevice(context)) {
                            R.layout.splash_ad_container_one
                        } else {
                            R.layout.splash_ad_container_two
                        }
                    }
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
            nowMinutes - lastUpdateTime < 12 * 60
        } catch (ex: Exception) {
            // On a resource failure the window check is skipped and the configs are still
            // resolved.
            ErrorLogger.l("", ex)
            false
        }
        if (isRecentUpdate) {
            Logger2.d("", "")
            return LinkedHashMap()
        }
        val SplashLayoutInitial = SplashAdLoader.INITIAL
        val adConfigs: LinkedHashMap<AdUnitId, String> = if (MathFunction.isExpired(context)) {
            LinkedHashMap()
        } else {
            AdConfigStore.resolveAdConfigs(
                context,
                    "",
                    AdUnitConfig("", 1),
                    AdUnitConfig("", 1),
                    AdUnitConfig("", 1),
                    null,
                    null,
                    null
            )
        }
        Logger2.d("", "")
        return adConfigs
    }



    override fun destroy(activity: Activity) {
        super.destroy(activity)
        instance = null
    }

    fun isAdEnabled(context: Context): Boolean {
        // This is read before the premium check, though only its adSwitch is used, at the end.
        val remoteConfig = RemoteConfig.getAdInitTimeout()
        if (RemoteConfig.isPremium(context)) {
            return false
        }
        try {
            val lastUpdateTime = context.resources.getInteger(R.integer.app_update_time)
            val nowMinutes = System.currentTimeMillis() / (60 * 1000) // Convert to minutes
            // The window is 12 * 60 = 720 minutes. For example, 100 minutes after the stored time
            // this returns false.
            if (nowMinutes - lastUpdateTime < 12 * 60) {
                return false
            }
        } catch (ex: Exception) {
            // Unlike getAdConfigs, a failure here falls through to the adSwitch test instead of
            // deciding the result.
            ErrorLogger.l("", ex)
        }
        // At this point only an adSwitch of exactly "0" disables ads.
        return remoteConfig.adSwitch != "0"
    }
}
