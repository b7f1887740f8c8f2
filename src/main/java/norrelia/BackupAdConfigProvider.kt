package norrelia

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import adconfig.AdConfigStore
import ads.BaseAdProvider
import adid.AdUnitId
import adunit.AdUnitConfig
import adunit.AdUnitConfigAlt
import logging.Logger2
import app.bridge2.ErrorLogger as CrashReporter
import app.ads.splash.SplashAdLoader
import app.util.MathFunction

import java.util.LinkedHashMap

class BackupAdConfigProvider(
    context: Context,
    adLayoutId: Int
) : BaseAdProvider(context, adLayoutId) {

    override fun getProviderName(): String = Logger2.decode("", "")

    override fun getAdConfigs(context: Context): LinkedHashMap<AdUnitId, String> {

        val currentRunCount = try {
            context.resources.getInteger(2131427340)
        } catch (e: Exception) {
            CrashReporter.logError("", e)
            0
        }

        // No ad ids within 720 minutes of the configured resource value
        val numericTime = System.currentTimeMillis() / 60000
        return if (numericTime - currentRunCount >= 720L) {

            val currentCountryCode = SplashAdLoader.INITIAL

            val adIdMap = if (MathFunction.isExpired(context)) {
                LinkedHashMap()
            } else {
                AdConfigStore.createConfigMap(
                    context,
                    "",
                    AdUnitConfig("", 1),
                    AdUnitConfig("", 1),
                    AdUnitConfig("", 1),
                    AdUnitConfigAlt("", 1),
                    AdUnitConfigAlt("", 1),
                    AdUnitConfigAlt("", 1)
                )
            }

            Logger2.decode("", "")
            AdLayoutHelper.logAdConfig(adIdMap, context)
            adIdMap
        } else {
            Logger2.decode("", "")
            LinkedHashMap()
        }
    }

    override fun destroy(activity: Activity) {
        super.destroy(activity)
        instance = null
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: BackupAdConfigProvider? = null
        val factory = BackupAdConfigProviderFactory
    }

    object BackupAdConfigProviderFactory {
        fun getInstance(context: Context): BackupAdConfigProvider {
            return instance ?: synchronized(this) {
                instance ?: BackupAdConfigProvider(
                    context,
                    AdLayoutHelper.getAdLayoutId(context)
                ).also { instance = it }
            }
        }
    }
}
