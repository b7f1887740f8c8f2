/*
 * Prepares app and ad state in onCreate for every ad-supported activity before handing off to
 * BaseActivity. It runs AppInitializer, fills the shared OmSessionHolder session, checks the ad
 * config, may register this device as a Mobile Ads test device, and starts MobileAds. It then
 * calls the subclass hook onAdsReady, and only after that super.onCreate, so code in onAdsReady
 * cannot rely on setup done in BaseActivity.onCreate.
 */
package app.ads

import android.os.Bundle
import android.provider.Settings
import app.ads.splash.SplashAdLoader
import app.ai.file.FileActionFunction
import app.ai.file.MultiComparator
import app.dialog2.BaseActivity
import app.init.AppInitializer
import app.misc.MiscUtils
import app.session.AdsInitListener
import app.session.OmSession
import app.session.OmSessionHolder
import adconfig.AdConfigChecker
import app.textedit.TextEditHelper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import log.BetaLog
import java.util.Locale

/**
 * Base activity for ad-supported screens.
 */
abstract class BaseAdsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Initialize SDK components
        val options = AppInitializer.InitOptions()
        val isTestMode = SplashAdLoader.INITIAL
        options.testAds = !isAdsDisabled()

        try {
            // A failure here is only printed, and the rest of onCreate runs with whatever state
            // initialization left.
            AppInitializer.initialize(this, options)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        val session: OmSession = OmSessionHolder.instance
        session.comparator = MultiComparator(5)
        session.eraser = FileActionFunction(4)
        TextEditHelper(2)

        AdConfigChecker.checkAdConfig(this)

        try {
            if (AppInitializer.testAdsEnabled) {
                val androidId = Settings.Secure.getString(
                    contentResolver,
                    "android_id"
                )
                val hash = MiscUtils.getMD5(androidId)
                // Locale.ROOT makes the upper-casing ignore the device language, so the
                // test-device ID is the same string on every locale.
                val upperHash = hash.uppercase(Locale.ROOT)
                val deviceList = MiscUtils.singletonListOf<String>(upperHash)
                val config = RequestConfiguration.Builder()
                    .setTestDeviceIds(deviceList)
                    .build()
                MobileAds.setRequestConfiguration(config)
            }

            MobileAds.initialize(this, AdsInitListener())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached even if the block above threw; it runs right after MobileAds.initialize is
        // called, not when AdsInitListener is notified.
        onAdsReady()

        BetaLog.enabled = false

        super.onCreate(savedInstanceState)
    }

    abstract fun isAdsDisabled(): Boolean

    abstract fun onAdsReady()
}
