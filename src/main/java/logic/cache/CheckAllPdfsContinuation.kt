/*
 * A runnable posted 200 ms after a check starts. It shows a "checking files" progress dialog only
 * if no result has arrived yet, and keeps the dialog in the shared ref so AppListModel can dismiss
 * it.
 */
package logic.cache

import app.dialog.ProgressCounterDialog
import app.dialog2.BaseActivity
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.R

internal class CheckAllPdfsContinuation(
    private val resultReceived: Ref.BooleanRef,
    private val dialogShown: Ref.BooleanRef,
    private val dialog: Ref.ObjectRef<Any?>,
    private val activity: BaseActivity
) : Runnable {
    override fun run() {
        // Only show the progress dialog if the check has not finished yet
        if (!resultReceived.element) {
            // Setting this makes AppListModel wait 200 ms before dismissing the dialog.
            dialogShown.element = true
            val progressDialog = ProgressCounterDialog.show(activity, 1, R.string.checking_files)
            dialog.element = progressDialog
            CheckRecordContinuation.showOrDismiss(progressDialog, activity, true)
        }
    }
}
