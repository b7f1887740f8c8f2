package app.ads.splash

import adconfig.AdConfigStore
import adunit.AdUnitConfig
import adunit.AdUnitConfigAlt
import app.logging.Logger2
import app.pack.AppUtils
import android.content.Context
import app.bridge2.AppBridge
import app.init.AppInitializer
import app.referrer.ReferrerChecker
import app.util.MathFunction
import adid.AdUnitId
import java.util.LinkedHashMap

/**
 * Splash ad unit selection.
 */
object SplashAdLoader {

    init {
        AppInitializer.splashPending = true
    }

    /** The loader itself: reading it first runs the loader's set-up above. */
    val INITIAL: SplashAdLoader
        get() = this

    fun loadSplashAds(context: Context): LinkedHashMap<AdUnitId,String> {
        if (MathFunction.isExpired(context)) return LinkedHashMap()
        return AdConfigStore.buildUnitMap(
            context,
            "",
            AdUnitConfigAlt("", 1),
            AdUnitConfigAlt("", 1),
            AdUnitConfigAlt("", 1),
            AdUnitConfig("", 1),
            AdUnitConfig("", 1),
            AdUnitConfig("", 1),
        )
    }

    /**
     * Picks the splash ad unit for the detected country.
     *
     * @param isBackLockScreen `true` selects the new-user splash key
     * @return The first configured unit for the selected key, or an empty string
     */
    fun getSplashAdUnitId(context: Context, isBackLockScreen: Boolean): String {
        if (MathFunction.isExpired(context)) return ""

        val splashIdNewUser: String
        val splashId: String
        val splashIdAltName: String

        when (AppUtils.detectCountryCode(context)) {
            "KR" -> {
                splashIdNewUser = "I_SplashNewUser03_hg"
                splashId = "I_Splash03_hg"
                splashIdAltName = "I_Splash03_X_hg"
            }
            "IN" -> {
                splashIdNewUser = "I_SplashNewUser04_yd"
                splashId = "I_Splash03_yd"
                splashIdAltName = "I_Splash03_X_yd"
            }
            "CA" -> {
                splashIdNewUser = "I_SplashNewUser03_jnd"
                splashId = "I_Splash03_jnd"
                splashIdAltName = "I_Splash03_X_jnd"
            }
            "US" -> {
                splashIdNewUser = "I_SplashNewUser03_mg"
                splashId = "I_Splash03_mg"
                splashIdAltName = "I_Splash03_X_mg"
            }
            else -> {
                splashIdNewUser = "I_SplashNewUser04"
                splashId = "I_Splash03"
                splashIdAltName = "I_Splash03_X"
            }
        }

        val key = if (isBackLockScreen) {
           splashIdNewUser
        } else {
            if (ReferrerChecker.isEnabled()) splashId else splashIdAltName
        }

        val targetList = AdConfigStore.getUnitMap(context, key)

        return if (targetList.isNotEmpty()) {
            return targetList.values.first()
        } else {
            ""
        }
    }

    /** Whether a splash ad has loaded. */
    @JvmStatic
    var loaded = false

    fun isLoaded(): Boolean = loaded

    /**
     * Whether the stored value differs from the expected one.
     */
    fun isStoredValueChanged(): Boolean {
        return Logger2.resolve("", "") !=
                AppBridge.configValues[Logger2.resolve("", "")]
    }
}
