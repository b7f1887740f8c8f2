package popup

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import appsettings.RateHelper
import zalrorio.scan.pdf.scanner.free.R

/**
 * Asks how the user likes the app after a finished task: a good answer leads to the store's
 * rating, a poor one to the feedback screen. [onClosed] runs when the dialog goes away.
 */
object FeedbackDialog {
    @JvmStatic
    fun create(activity: Activity, onClosed: () -> Unit): AlertDialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.feedback_ask_title)
            .setPositiveButton(R.string.feedback_ask_good) { _, _ ->
                RateHelper.getInstance(activity).openStore(activity)
            }
            .setNegativeButton(R.string.feedback_ask_poor) { _, _ -> feedbackkit.FeedbackHelper.open(activity, 2051) }
            .setOnDismissListener { onClosed() }
            .create()
}
