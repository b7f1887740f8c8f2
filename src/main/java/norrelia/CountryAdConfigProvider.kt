package norrelia

import android.content.Context

import adconfig.AdConfigStore
import ads.manager.InterstitialAdManager
import adid.AdUnitId
import app.pack.AppUtils
import logging.Logger2
import app.bridge2.ErrorLogger as CrashReporter
import app.ads.splash.SplashAdLoader
import app.util.MathFunction

import java.util.LinkedHashMap

class CountryAdConfigProvider(
    context: Context
) : InterstitialAdManager(context) {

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
                when (AppUtils.detectCountryCode(context)) {

                    "US" -> {
                        val configMap = AdConfigStore.loadConfigMap(context, "")
                        if (configMap.isEmpty()) {
                            configMap[AdUnitId("")] = ""
                            configMap[AdUnitId("")] = ""
                            configMap[AdUnitId("")] = ""
                        }
                        configMap
                    }

                    "CA" -> {
                        val configMap = AdConfigStore.loadConfigMap(context, "")
                        if (configMap.isEmpty()) {
                            configMap[AdUnitId("")] = ""
                            configMap[AdUnitId("")] = ""
                            configMap[AdUnitId("")] = ""
                        }
                        configMap
                    }

                    "KR" -> {
                        val configMap = AdConfigStore.loadConfigMap(context, "")
                        if (configMap.isEmpty()) {
                            configMap[AdUnitId("")] = ""
                            configMap[AdUnitId("")] = ""
                            configMap[AdUnitId("")] = ""
                        }
                        configMap
                    }

                    "IN" -> {
                        val configMap = AdConfigStore.loadConfigMap(context, "")
                        if (configMap.isEmpty()) {
                            configMap[AdUnitId("")] = ""
                            configMap[AdUnitId("")] = ""
                            configMap[AdUnitId("")] = ""
                        }
                        configMap
                    }

                    else -> {
                        val configMap = AdConfigStore.loadConfigMap(context, "")
                        if (configMap.isEmpty()) {
                            configMap[AdUnitId("")] = ""
                            configMap[AdUnitId("")] = ""
                            configMap[AdUnitId("")] = ""
                        }
                        configMap
                    }
                }
            }

            Logger2.decode("", "")
            adIdMap
        } else {
            Logger2.decode("", "")
            LinkedHashMap()
        }
    }

    companion object {
        @Volatile
        private var instance: CountryAdConfigProvider? = null
        val factory = CountryAdConfigProviderFactory

        fun getInstance(context: Context): CountryAdConfigProvider = factory.getInstance(context)
    }

    /** Drops the shared provider, so the next screen that needs it starts a new one. */
    fun release() {
        if (instance === this) instance = null
    }

    object CountryAdConfigProviderFactory {
        fun getInstance(context: Context): CountryAdConfigProvider {
            return instance ?: synchronized(this) {
                instance ?: CountryAdConfigProvider(
                    context
                ).also { instance = it }
            }
        }
    }
}
