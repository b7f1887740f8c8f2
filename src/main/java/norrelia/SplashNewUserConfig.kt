/*
 * Singleton interstitial manager that picks one splash ad unit per request. getAdConfigs first
 * blocks ads for 12 hours after app_update_time. It then chooses among three sources in priority
 * order: a country-specific AdConfigStore entry when the guide has been shown in a
 * subscription-supported region, a new-user unit from SplashAdLoader, or the regular unit. Each
 * path past the window returns a one-entry map. Instances come from the factory or from the static
 * getInstance, and both share the one stored instance.
 */
package norrelia

import logging.Logger2
import app.bridge2.ErrorLogger
import app.ads.splash.SplashAdLoader
import app.util.MathFunction
import app.filedata.AppSettings
import app.pack.AppUtils
import adconfig.AdConfigStore
import collectionutil.CollectionUtils2
import adid.AdUnitId
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import ads.manager.InterstitialAdManager

import android.content.Context

import java.util.LinkedHashMap

class SplashNewUserConfig(context: Context) :
    InterstitialAdManager(context) {

    companion object {
        @Volatile
        var instance: SplashNewUserConfig? = null

        val factory = Factory()

        /**
         * JvmStatic exposes this to Java callers as a static method that returns the same instance
         * as factory.getInstance.
         */
        @JvmStatic
        fun getInstance(context: Context): SplashNewUserConfig = factory.getInstance(context)
    }

    class Factory {
        fun getInstance(context: Context): SplashNewUserConfig {
            return instance ?: synchronized(this) {
                instance ?: SplashNewUserConfig(context).also { instance = it }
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
            ErrorLogger.l("", ex)
            false
        }
        if (isRecentUpdate) {
            Logger2.d("", "")
            return LinkedHashMap()
        }

        // Settings are read on every call, so the chosen branch can change between requests as the
        // open count or the guide flag changes.
        val dataManager = AppSettings.getInstance(context)
        var adOpenCount = dataManager.getAdOpenCount()
        // A null first-install version becomes 0, so such users are never treated as new. Version
        // 26 or later qualifies.
        val isIgnoreAppUpdate =
            (AppSettings.getInstance(context).firstInstallVersion
                ?: 0L) >= 26

        // Example: zero ad opens with first-install version 26 makes a new user, while one open,
        // or version 25, does not.
        val isNewUserParams = adOpenCount == 0 && isIgnoreAppUpdate
        val isGuideShowed = dataManager.isShowGuide()

        Logger2.j("SplashFull isNewUser = $isNewUserParams")
        // The guide-and-region branch is tested first, so it wins even for a new user.
        return if (isGuideShowed && RemoteConfig.getAdInitTimeout()
                .isSupportSubscriptionGRegion(context)
        ) {
            Logger2.d("", "")
            val SplashNewUserTestCountry = SplashAdLoader.INITIAL
            // Once MathFunction.isExpired holds, the unit is an empty string instead of a store
            // lookup.
            val regionCode = if (MathFunction.isExpired(context)) {
                ""
            } else {
                // Canada, India, South Korea and the US each read their own store key. Every other
                // country code shares the I_SplashNewUser04_TestB key.
                when (AppUtils.detectCountryCode(context)) {
                    "CA" -> {
                        val configs = AdConfigStore.loadAdConfigs(
                            context,
                            "I_SplashNewUser03_TestB_jnd"
                        )
                        // An empty result falls back to an empty unit string; otherwise
                        // CollectionUtils2.first picks from the loaded map's values.
                        if (configs.isNotEmpty()) {
                            CollectionUtils2.first(configs.values)
                        } else {
                            ""
                        }
                    }

                    "IN" -> {
                        val configs = AdConfigStore.loadAdConfigs(
                            context,
                            "I_SplashNewUser03_TestB_yd"
                        )
                        if (configs.isNotEmpty()) {
                            CollectionUtils2.first(configs.values)
                        } else {
                            ""
                        }
                    }

                    "KR" -> {
                        val configs = AdConfigStore.loadAdConfigs(
                            context,
                            "I_SplashNewUser03_TestB_hg"
                        )
                        if (configs.isNotEmpty()) {
                            CollectionUtils2.first(configs.values)
                        } else {
                            ""
                        }
                    }

                    "US" -> {
                        val configs = AdConfigStore.loadAdConfigs(
                            context,
                            "I_SplashNewUser03_TestB_mg"
                        )
                        if (configs.isNotEmpty()) {
                            CollectionUtils2.first(configs.values)
                        } else {
                            ""
                        }

                    }

                    else -> {
                        val configs = AdConfigStore.loadAdConfigs(
                            context,
                            "I_SplashNewUser04_TestB"
                        )
                        if (configs.isNotEmpty()) {
                            CollectionUtils2.first(configs.values)
                        } else {
                            ""
                        }
                    }
                }
            }
            // The chosen unit is wrapped in a single-entry map.
            LinkedHashMap<AdUnitId, String>().also {
                it[AdUnitId(Logger2.d("", ""))] = regionCode
            }
        } else if (isNewUserParams) {
            Logger2.d("", "")
            // New users who did not take the guide branch get the unit SplashAdLoader returns for
            // new users.
            val adUnitId = SplashAdLoader.getSplashAdUnitId(context, /* isNewUser */ true)
            LinkedHashMap<AdUnitId, String>().also {
                it[AdUnitId(Logger2.d("", ""))] = adUnitId
            }
        } else {
            Logger2.d("", "")
            // Everyone else, including users with a null first-install version, gets the regular
            // unit.
            LinkedHashMap<AdUnitId, String>().also {
                it[AdUnitId(Logger2.d("", ""))] =
                    SplashAdLoader.getSplashAdUnitId(context, /* isNewUser */ false)
            }
        }
    }


}
