package zalrorio.scan.pdf.scanner.free.main.more

import appsettings.RateHelper
import app.analytics.AnalyticsTracker as EventLogger

/** Logs how the settings' rate prompt ended. */
class RateResultListener : RateHelper.Listener {
    override fun onRateResult(rated: Boolean) {
        EventLogger.log("settings", if (rated) "settings_rate_done" else "settings_rate_later")
    }
}
