/*
 * Handles two clicks on the result screen, chosen by mode. Mode 0 opens a notice dialog wired to a
 * BatchCallback for the same activity and logs the batch-edit click. Any other mode forwards the
 * click to the activity's document name view by performing a click on it.
 */
package app.dispatch3

import android.view.View
import app.dialog3.NoticeDialog
import app.media.DispatchHandler
import app.scan.ScanHelpers
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity.BatchCallback

class ResultBatchEditListener(
    val activity: ResultActivity,
    val mode: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> {
                val noticeDialog = NoticeDialog(activity, BatchCallback(activity))
                // initialize() runs before show().
                noticeDialog.initialize()
                noticeDialog.show()
                // The dialog opens for every entry type; only the log is limited to create-new or
                // add-new entries.
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    DispatchHandler.logConcat(
                        "result_batchedit_click",
                        activity.logSuffix(),
                        "log",
                        "result"
                    )
                }
            }

            else -> activity.tvDocName.performClick()
        }
    }
}
