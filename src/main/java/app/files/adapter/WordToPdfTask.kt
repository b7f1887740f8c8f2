/*
 * Converts a Word file to PDF through WordConverter and reacts to the events on its listener.
 * While the conversion runs, the listener keeps the latest page value. On success it shows a sheet
 * that either opens the new PDF in the reader or hands it to the host as a file item. An empty
 * output path or an edit-start event shows the failure message instead. Each call to run passes a
 * new callback, so the page value starts at 0 on every run.
 */
package app.files.adapter

import app.ai.AppConfig
import app.analytics.AnalyticsTracker
import app.convert.WordConverter
import app.dialog2.BaseActivity
import files.media.MediaFileModel
import app.sheet2.ActionSheetDialog
import app.filedata.AppSettings
import app.util.formatSize
import app.wps.preview.PageEventListener
import files.scan.FileSelectionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.showMessage
import java.io.File

/**
 * Task that converts a Word document to PDF and reports results to the UI
 */
class WordToPdfTask(
    private val context: BaseActivity,
    private val fileItem: MediaFileModel,
    private val fragment: FileSheetHost
) {

    private class WordExportCallback(
        private val context: BaseActivity,
        private val fragment: FileSheetHost
    ) : PageEventListener {

        /**
         * Holds the last value from onPageChanged and is used as the page count in the success
         * summary; it stays 0 if no page event comes before success.
         */
        private var progress = 0

        override fun onPageChanged(index: Int, value: Int) {
            progress = value
        }

        override fun onEditStarted() {
            val message = context.getString(R.string.convert_from_to_failed_fmt)
            context.showMessage(message)
        }

        override fun onWordExportSuccess(outPath: String) {
            if (outPath.isNotEmpty()) {
                AnalyticsTracker.logAction("files_home", "word_more_word2pdf_ok")
                AnalyticsTracker.logAction("corefeature_use", "feature_ok_word2pdf")

                val outFile = File(outPath)
                // Placeholders are filled by plain string replacement: a progress of 5 turns
                // "%1$s" into "5", and "%2$s" becomes the formatSize text of the output file's
                // length.
                val message = context.getString(R.string.summary_convert_pages_fmt)
                    .replace("%1\$s", progress.toString())
                    .replace("%2\$s", formatSize(outFile.length()))

                val dialog = ActionSheetDialog(
                    context,
                    message,
                    ConvertedFileAction(context, fragment, outPath, outFile)
                )
                dialog.setupDialog()
                dialog.show()

                // Refreshes the file list for the current types so the new PDF shows up. This runs
                // in the activity's scope, off the main thread, after the dialog is already visible.
                context.launch(Dispatchers.IO) {
                    FileSelectionManager.getInstance()
                        .fullScan(context, FileSelectionManager.getInstance().types)
                }
            } else {
                val failedMessage = context.getString(R.string.convert_from_to_failed_fmt)
                context.showMessage(failedMessage)
            }
        }
    }

    private class ConvertedFileAction(
        private val context: BaseActivity,
        private val fragment: FileSheetHost,
        private val outPath: String,
        private val outFile: File
    ) : ActionSheetDialog.ActionListener {

        /**
         * The AppConfig flags and the all-files type are set before the reader starts, so they are in
         * place when it launches.
         */
        override fun onPrimaryAction() {
            AppConfig.getInstance().apply {
                isPlaySoundFlag = true
                readerLaunchPending = true
            }
            AppSettings.getInstance(context).setAllFilesType(0)
            // The host is passed as the fragment only when it is a PDFFilesFragment; any other
            // host gives null.
            PDFReaderActivity.start(
                activity = context,
                fragment = fragment as? PDFFilesFragment,
                path = outPath,
                requestCode = 0,
                withEdit = null
            )
        }

        override fun onSecondaryAction() {
            // Builds a model from the converted file and sets fileType to 1 on it before the
            // host's openFile receives it.
            val fileItem = MediaFileModel.Factory.fromFile(outFile).also {
                it.fileType = 1
            }
            fragment.openFile(fileItem)
        }
    }

    /**
     * Suspends until convertToPdf returns; results reach the UI only through the
     * WordExportCallback events, not through a return value.
     */
    suspend fun run() {
        WordConverter.convertToPdf(context, fileItem, WordExportCallback(context, fragment))
    }
}
