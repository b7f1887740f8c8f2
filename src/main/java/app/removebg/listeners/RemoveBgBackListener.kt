/*
 * Reacts to the three buttons of a ConfirmDismissDialog on the erase screen by logging analytics
 * and then acting on the RemoveBgActivity. Cancel saves the result, dismiss only logs, and confirm
 * logs each applied tool, discards unsaved changes and closes the screen.
 */
package app.removebg.listeners

import app.analytics.AnalyticsTracker
import app.media.DispatchHandler
import app.sheet.ConfirmDismissDialog
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity

class RemoveBgBackListener(private val activity: RemoveBgActivity) :
    ConfirmDismissDialog.ConfirmDismissListener {

    override fun onCancel() {
        activity.apply {
            AnalyticsTracker.logAction("erase", "erase_back_click_save")
            AnalyticsTracker.logAction("erase", "erase_back")
            AnalyticsTracker.logAction("corefeature_use", "feature_ok_erase")
            // Saving runs only after the three events are logged.
            saveResult()
        }
    }

    override fun onDismiss() {
        AnalyticsTracker.logAction("erase", "erase_back_close")
    }

    override fun onConfirm() {
        activity.apply {
            AnalyticsTracker.logAction("erase", "erase_back_click_discard")
            AnalyticsTracker.logAction("erase", "erase_back")

            // One event is logged per entry, so two applied tools give two erase_click_ events.
            appliedTools.forEach { tool ->
                DispatchHandler.logConcat("erase_click_",tool,"log","erase")
            }

            // resultSaved guards only the discard, and finish runs either way.
            if (!resultSaved) {
                discardChanges(true)
            }
            finish()
        }
    }
}
