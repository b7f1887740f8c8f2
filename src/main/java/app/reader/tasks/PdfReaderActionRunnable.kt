/*
 * Runs one of several reader-screen actions chosen by actionId, as a Runnable that can be posted.
 * Ids 0 to 4 show the loading dialog, open the clear-default or set-default reader screens for the
 * current file, or hide the bottom tip. Any other id reads the page of the edit text returned by
 * the PDF core's redo and posts a PageJumpTask for that page.
 */
package app.reader.tasks

import android.content.Intent
import android.view.View
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.wps.defaultreader.DefaultReaderClearActivity
import zalrorio.scan.pdf.scanner.free.wps.defaultreader.DefaultReaderSetActivity
import app.dialog.ProgressCounterDialog
import app.bridge2.ErrorLogger
import app.scroll.PageJumpTask
import zalrorio.scan.pdf.scanner.free.R

class PdfReaderActionRunnable(private val activity: PDFReaderActivity, private val actionId: Int) : Runnable {
    override fun run() {
        when (actionId) {
            0 -> {
                // Acts only while loading. The dialog is created once and reused, and
                // isLoadingShown records that it was shown.
                if (activity.isLoading) {
                    if (activity.loadingDialog == null) {
                        activity.loadingDialog = ProgressCounterDialog.showDefault(activity, 1, R.string.checking_files)
                    }
                    activity.loadingDialog?.show()
                    activity.isLoadingShown = true
                }
            }
            1 -> {
                // fileModel must be set before ids 1 and 2 run, because the !! throws
                // NullPointerException when it is null.
                val mediaFileModel = activity.fileModel!!
                DefaultReaderClearActivity.ClearActivityStarter.start(activity, 0, mediaFileModel)
                activity.overridePendingTransition(0, 0)
            }
            2 -> {
                val mediaFileModel = activity.fileModel!!
                val intent = Intent(activity, DefaultReaderSetActivity::class.java)
                // Only the file path is passed to the next screen, not the model itself.
                intent.putExtra("REQUET_EXTRA_FILE_MODEL", mediaFileModel.filePath)
                intent.setFlags(268435456)
                activity.startActivity(intent)
                // Passing zero for both animations starts the new screen without a transition.
                activity.overridePendingTransition(0, 0)
            }
            3 -> {
                activity.bottomTipView().visibility = View.GONE
            }
            4 -> {
                activity.bottomTipView().visibility = View.GONE
            }
            else -> {
                // The page stays -1 when the core is null, when redo returns null or when the call
                // throws, and the jump is still posted with -1.
                var page = -1
                try {
                    val core = activity.pdfCore
                    val editText = core?.redoEditText()
                    if (editText != null) {
                        page = editText.pageIndex
                    }
                } catch (th: Throwable) {
                    ErrorLogger.logError("edit redo error", th)
                }
                activity.uiHandler.post(PageJumpTask(activity, page, 4))
            }
        }
    }
}
