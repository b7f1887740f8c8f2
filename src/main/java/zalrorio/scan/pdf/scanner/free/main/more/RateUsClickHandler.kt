/*
 * Handles a click on the rate icon. It opens the rate dialog through RateHelper with a fresh
 * RateResultListener, then logs two click events through the analytics tracker.
 */
package zalrorio.scan.pdf.scanner.free.main.more

import android.view.View
import androidx.fragment.app.FragmentActivity
import appsettings.RateHelper
import app.analytics.AnalyticsTracker as EventLogger
import tracking.EventTag

class RateUsClickHandler(private val act: FragmentActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        RateHelper.getInstance(act.applicationContext).showRateDialog(act, RateResultListener())
        EventTag.of("", "")
        EventLogger.log(EventTag.of("", ""), "settings_rate_click")
        EventTag.of("", "")
        EventLogger.log(EventTag.of("", ""), "rate us_click")
    }

}
