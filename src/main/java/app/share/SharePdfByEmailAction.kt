/*
 * Starts the PDF share flow: it loads share apps on the IO dispatcher, settles on a target app,
 * then opens a file size dialog whose callback runs the email task under the helper's share limit.
 * The chosen app, or null when none is found, is stored in host.pendingCallback before the
 * launcher runs, so later steps can read it. With several apps a dialog lets the user choose; with
 * exactly one it is taken at once.
 */
package app.share

import app.analytics.AnalyticsTracker
import app.filedata.AppSettings
import model.ImageQuality
import ai.folder.AiFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.share.ShareAppInfo
import share.ShareAppsBlock
import app.dialog7.ShareDialog
import ui.share.ShareListener

class SharePdfByEmailAction(private val host: SharePDFHelper, private val selectedItems: List<AiFile>) {

    class SharePdfEmailChoiceListener(private val host: SharePDFHelper, private val launcher: SharePdfEmailLauncher) : ShareListener {
        override fun onAppSelected(app: ShareAppInfo) {
            host.pendingCallback = app
            launcher.run()
        }
    }

    class SharePdfEmailLauncher(private val host: SharePDFHelper, private val selectedItems: List<AiFile>) : Runnable {
        override fun run() {
            val listItems = selectedItems
            val callback = SharePdfEmailCallback(host, listItems)
            // The true flag and the callback go to the size dialog coroutine, which calls the
            // callback with the chosen quality.
            host.activity.launch(Dispatchers.Main, block = FileSizeDialogCoroutine(host, true, callback))
        }
    }

    class SharePdfEmailCallback(private val host: SharePDFHelper, private val selectedItems: List<AiFile>) : (ImageQuality) -> Unit {
        override fun invoke(quality: ImageQuality) {
            // The chosen quality is not used here; the task is queued through runWithShareLimit
            // with the selected items.
            val task = SharePdfEmailTask(host)
            host.runWithShareLimit(selectedItems, task)
        }
    }

    suspend fun run() {
        val settings = AppSettings.get(host.activity)
        val needsAnalytics = settings.isOsCheckPassed()
        if (needsAnalytics) {
            AnalyticsTracker.logFirstLevelEvent("new_all")
        }
        val activity = host.activity
        val availableApps: List<ShareAppInfo> = withContext(Dispatchers.IO, ShareAppsBlock(activity))

        val doc = host.currentDocument
        // The selected items become the current documents only while a current document exists.
        if (doc != null) {
            host.currentDocuments = selectedItems
        }

        val launcher = SharePdfEmailLauncher(host, selectedItems)
        if (availableApps.size > 1) {
            val dialog = ShareDialog.Factory.create(
                activity, false, activity.getString(zalrorio.scan.pdf.scanner.free.R.string.share_pdf_title),
                emptyList(), availableApps, SharePdfEmailChoiceListener(host, launcher)
            )
            dialog.show()
        } else if (availableApps.size == 1) {
            host.pendingCallback = availableApps.first()
            launcher.run()
        } else {
            host.pendingCallback = null
            launcher.run()
        }
    }
}
