package helper

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import paywall.PaywallLauncher
import zalrorio.scan.pdf.scanner.free.R

/**
 * The discount offer at start: tells the user about the discounted plan (or, in its last day,
 * that it ends soon) and opens the subscribe page on accept. One at a time.
 */
object DiscountDialogHelper {
    @Volatile
    var isShowing = false

    @JvmStatic
    fun show(activity: Activity, lastDay: Boolean, onClosed: () -> Unit) {
        if (isShowing || activity.isFinishing) return
        isShowing = true
        AlertDialog.Builder(activity)
            .setTitle(R.string.discount_title)
            .setMessage(if (lastDay) R.string.discount_last_day else R.string.discount_message)
            .setPositiveButton(R.string.discount_get) { _, _ ->
                PaywallLauncher.start(activity, 5, if (lastDay) "discount_lastday" else "discount")
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener {
                isShowing = false
                onClosed()
            }
            .show()
    }
}
