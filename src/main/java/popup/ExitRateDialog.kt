package popup

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.analytics.AnalyticsTracker
import appsettings.RateHelper
import zalrorio.scan.pdf.scanner.free.R

/**
 * Shown once when the user leaves the main screen: asks for a rating before exiting. [onResult]
 * hears true when the dialog handled the back press (the user went to rate or stays), false when
 * the user chose to exit.
 */
object ExitRateDialog {
    @JvmStatic
    fun create(activity: Activity, source: String, onResult: (Boolean) -> Unit): AlertDialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_title_initial)
            .setMessage(R.string.rate_message_high)
            .setPositiveButton(R.string.rate_action) { _, _ ->
                AnalyticsTracker.log(source, "${source}_rate_click")
                RateHelper.getInstance(activity).openStore(activity)
                onResult(true)
            }
            .setNegativeButton(R.string.exit_app) { _, _ -> onResult(false) }
            .setOnCancelListener { onResult(true) }
            .create()
}
