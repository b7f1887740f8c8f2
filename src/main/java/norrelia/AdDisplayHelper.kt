/*
 * Coordinates two interstitial providers, the default one and the country one, to load, check and
 * show full-screen ads. showAdIfTimeAllows loads the default provider on resume. Otherwise it
 * loads the country provider only once enough time has passed since the last recorded show.
 * showAdOnStart shows whichever provider is ready first and records the show time, which the next
 * interval check reads back. Both methods take timestamps from the shared MonotonicClock.lastTime,
 * so successive values strictly increase across calls.
 */
package norrelia

import android.app.Activity
import app.base2.BaseAppActivity
import app.fileutil.PrefsManager
import androidx.appcompat.app.AppCompatActivity as CompatActivity
import app.filedata.AppSettings
import app.bridge2.ErrorLogger
import logging.Logger2
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import app.scan.ScanHelpers
import app.pack.MonotonicClock
import kotlin.math.abs

object AdDisplayHelper {

    /**
     * Checks the default provider first and returns true while either provider reports loading. It
     * returns false only when neither is loading.
     */
    fun hasAdLoaded(activity: BaseAppActivity): Boolean {
        if (AdProviderDefault.factory.getInstance(activity).loading) return true
        if (CountryAdConfigProvider.factory.getInstance(activity).loading) return true
        return false
    }

    /**
     * The default provider is preferred, and the country provider is consulted only when the
     * default one has no ready ad.
     */
    fun canShowAd(activity: Activity): Boolean {
        if (AdProviderDefault.factory.getInstance(activity).isAdReady(activity)) {
            return true
        }

        if (CountryAdConfigProvider.factory.getInstance(activity).isAdReady(activity)) {
            return true
        }

        return false
    }

    fun showAdIfTimeAllows(activity: BaseAppActivity, isOnResume: Boolean) {
        // On resume the interval check is skipped entirely, and only the default provider loads.
        if (isOnResume) {
            AdProviderDefault.factory.getInstance(activity).loadAd(activity)
            return
        }

        val settings = AppSettings.factory.getInstance(activity)
        // Fills the cached last-show time from preferences, using 0 when nothing was stored. A
        // first run therefore sees a very large elapsed time and passes the interval check.
        if (settings.lastFastAccess == null) {
            settings.lastFastAccess =
                PrefsManager.factory.getInstance(settings.context).prefs.getLong("pl_lfast", 0L)
        }
        val lastAdAccessTime = settings.lastFastAccess!!

        // Strictly increasing timestamp: never repeats or goes back
        var currentTime = System.currentTimeMillis()
        val lastTime = MonotonicClock.lastTime
        if (currentTime > lastTime) {
            MonotonicClock.lastTime = currentTime
        } else {
            // Example: if the clock reads 5000 and lastTime is already 5000, currentTime becomes
            // 5001 and is stored back.
            currentTime = lastTime + 1L
            MonotonicClock.lastTime = currentTime
        }
        // abs makes a stored time that lies in the future count as a distance. For example, a last
        // time 30000 ms ahead yields 30000, which passes a 10 s limit.
        val timeDuration = abs(currentTime - lastAdAccessTime)

        val remoteConfig = RemoteConfig.getInstance()
        DebugChecks.getInstance(activity)

        Logger2.log("Country Code = " + ScanHelpers.getCountryCode(activity))

        // The limit defaults to 10 s (10000 ms) and rises to 20 s for country code "US" when the
        // remote value is empty. A non-empty remote value is read as seconds, so "15" gives 15000
        // ms.
        var FullAdTimeLimit = 1000L * 10

        if (remoteConfig.fatlValue.isEmpty()) {
            if (ScanHelpers.getCountryCode(activity) == "US") {
                FullAdTimeLimit = (1000L * 20)
            }
        } else {
            // A remote value that is not an integer is logged and leaves the 10 s default in
            // place, and the US rule is not applied in that case.
            try {
                FullAdTimeLimit = (1000L * remoteConfig.fatlValue.toInt())
            } catch (e: Exception) {
                ErrorLogger.logError("gfatl", e)
            }
        }

        Logger2.log(
            "LastFullAdShowTime: $lastAdAccessTime , currentTime: $currentTime , timeDuration: $timeDuration , FullAdTimeLimit: $FullAdTimeLimit"
        )
        // Example: a last show at 100000 and now 105000 gives 5000 < 10000, so nothing loads. At
        // 112000 the gap is 12000 and the country provider loads.
        if (timeDuration < FullAdTimeLimit) {
            return
        }
        CountryAdConfigProvider.factory.getInstance(activity).loadAd(activity)
    }

    /**
     * Shows at most one ad: the default provider's if ready, otherwise the country provider's. The
     * show time is saved through setLastFastAccess, which showAdIfTimeAllows measures from. When
     * neither provider is ready, nothing is shown and the time stays unchanged.
     */
    fun showAdOnStart(
        activity: CompatActivity,
        callback: FullAdVolumeController = FullAdVolumeController(activity)
    ) {
        RemoteConfig.getInstance()
        if (AdProviderDefault.factory.getInstance(activity).isAdReady(activity)) {
            AdProviderDefault.factory.getInstance(activity).setCallback(callback)
            AdProviderDefault.factory.getInstance(activity).showAd(activity)
            val settings = AppSettings.factory.getInstance(activity)
            var currentTime = System.currentTimeMillis()
            val lastTime = MonotonicClock.lastTime
            if (currentTime > lastTime) {
                MonotonicClock.lastTime = currentTime
            } else {
                currentTime = lastTime + 1L
                MonotonicClock.lastTime = currentTime
            }
            settings.setLastFastAccess(currentTime)
            // Returning here stops the country provider from also showing in the same call.
            return
        }

        if (CountryAdConfigProvider.factory.getInstance(activity).isAdReady(activity)) {
            CountryAdConfigProvider.factory.getInstance(activity).setCallback(callback)
            CountryAdConfigProvider.factory.getInstance(activity).showAd(activity)
            val settings = AppSettings.factory.getInstance(activity)
            var currentTime = System.currentTimeMillis()
            val lastTime = MonotonicClock.lastTime
            if (currentTime > lastTime) {
                MonotonicClock.lastTime = currentTime
            } else {
                currentTime = lastTime + 1L
                MonotonicClock.lastTime = currentTime
            }
            settings.setLastFastAccess(currentTime)
        }
    }

}
