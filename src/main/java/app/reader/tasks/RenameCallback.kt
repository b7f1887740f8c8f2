/*
 * Applies a confirmed rename in the PDF reader. onRenamed posts a DeferredAction with the new
 * name, marks the current import settings for export, logs the rename for non-external files and
 * stores the name on the activity. Unless the activity is closing, it then saves the file entry
 * under the new name on the IO dispatcher. A null save result only refreshes the file model and
 * shows a notice. A real result is copied into the file model, and the PDF core is reopened on the
 * new path.
 */
package app.reader.tasks

import app.ai.AppConfig
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.dialogs.FileSearchHost
import app.dispatch6.DeferredAction
import app.pack.MonotonicClock
import files.media.MediaFileModel
import files.scan.DocumentsMediaRepo
import files.scan.FileOperations
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.showMessage

class RenameCallback(
    private val activity: PDFReaderActivity,
    private val model: MediaFileModel
) : FileSearchHost.RenameListener {
    override fun onRenamed(fileName: String) {
        val activity = activity
        val model = model
        val newFileName = fileName
        // This is posted before the closing check, so it runs even when the save below is skipped.
        activity.uiHandler.post(DeferredAction(10, activity, newFileName))
        val structType = AppConfig.importSettings
        val tempInfo = structType.current()
        tempInfo.exportEnabled = true
        if (!activity.isExternalFile) {
            AnalyticsTracker.logAction(
                "files_readpage",
                "read_rename_ok_pdf"
            )
        }
        activity.newFileName = newFileName
        if (activity.isClosing) {
            return
        }
        activity.launch(Dispatchers.IO) {
            DocumentsMediaRepo.factory.init(activity)
            val fileInfo = FileOperations.saveFileEntry(
                activity,
                model,
                newFileName
            )

            // A null entry skips the path update and the core reload; only an existing file model
            // is rebuilt from its own path.
            if (fileInfo == null) {
                activity.fileModel?.let {
                    val updateModel = MediaFileModel.Factory.fromFileBasic(File(it.filePath)).apply {
                        val current = MonotonicClock.lastTime
                        val now = System.currentTimeMillis()
                        // The stamp follows the same strictly increasing rule as job ids: with
                        // lastTime 5000 and a clock reading 4990, modifiedDate becomes 5001 and
                        // lastTime moves to it.
                        val stamp =
                            if (now > current) now.also { timestamp ->
                                MonotonicClock.lastTime = timestamp
                            } else (current + 1).also { timestamp ->
                                MonotonicClock.lastTime = timestamp
                            }
                        modifiedDate = stamp
                    }
                    activity.updateFileModel(updateModel)
                }
                withContext(Dispatchers.Main) {
                    if (activity.isResumed) {
                        showMessage(
                            activity,
                            activity.getString(R.string.notice_save_successfy)
                        )
                    }
                }
                return@launch
            }

            activity.fileModel?.filePath = fileInfo.filePath
            activity.fileModel?.fileName = fileInfo.fileName
            activity.fileModel?.modifiedDate = fileInfo.modifiedDate
            activity.uiHandler.post(SaveImageJob(activity, 3))
            val settings = AppConfig.importSettings
            settings.current().exportEnabled = true
            settings.current().saveNeeded = true
            try {
                // The old core is destroyed and cleared first; if the path check below returns,
                // the activity is left with no core.
                activity.core?.onDestroy()
                activity.core = null
                if (activity.fileModel?.filePath.isNullOrEmpty()) {
                    return@launch
                }
                val tempPath = activity.fileModel?.filePath ?: return@launch
                val tempActivity = activity
                val core = tempActivity.openCore(tempPath)
                if (core != null) {
                    // The stored password is applied only when the new core asks for one and a
                    // password exists. A core that needs a password but has none stored is still
                    // installed and passed to initReader.
                    if (core.needsPassword() && !tempActivity.password.isNullOrEmpty()) {
                        core.authenticatePassword(activity.password)
                    }
                    activity.core = core
                    activity.initReader(core)
                }
            } catch (t: Throwable) {
                // Any throwable from closing, opening or initialising is logged under
                // save_pdf_edit and not rethrown.
                ErrorLogger.logError("save_pdf_edit", t)
            }
        }
    }
}
