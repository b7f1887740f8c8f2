/*
 * Saves the reader's pending edits, stamps the saved file with a new modification time and hands
 * the outcome back to the UI thread. run() first saves the current core and swaps in a freshly
 * opened one for the same path, authenticating again with the stored password. If a saved path was
 * given, it then updates the database row and change flags and refreshes the file store. UI work
 * is posted through the activity's weakHandler. finishSaveEdit receives whether the whole sequence
 * finished without throwing, unless the activity is finishing or destroyed.
 */
package zalrorio.scan.pdf.scanner.free.reader

import android.text.TextUtils
import android.view.View
import app.bridge2.ErrorLogger as CrashReporter
import app.logging.Logger2 as LogUtil
import util.TimeUtil
import app.reader.tasks.SetNewCoreJob
import model.PdfFile
import java.io.File
import zalrorio.scan.pdf.scanner.free.data.db.PDFFileDatabase
import dialog.SavingDialog
import dao.PdfFileDao_Impl as PdfFileDaoImpl
import storage.FileStorage as PdfFileRepository
import state.FileChangeState

internal class SaveEditCoroutine(
    private val activity: PDFReadeActivity,
    private val savedPath: String?,
    private val listener: SavingDialog.Listener?,
) {
    suspend fun run() {
        LogUtil.log("savefs star save in thread")
        var saved = false
        try {
            // Only a core that reports changes is saved and reopened; otherwise the savedPath
            // handling below still runs.
            if (activity.core?.hasChanges() == true) {
                if (!TextUtils.isEmpty(activity.pdfFile?.path)) {
                    val core = activity.core
                    core?.save(null)
                    val newCore = activity.pdfFile?.path?.let {
                        PDFReadeActivity.openCore(activity, it)
                    }
                    // If the path cannot be reopened, the old core, already saved, stays on the
                    // activity.
                    if (newCore != null) {
                        // The old core is destroyed and cleared before the new one is installed.
                        activity.core?.onDestroy()
                        activity.core = null
                        // Authenticates again only if the reopened file needs a password and one
                        // was stored earlier.
                        if (newCore.needsPassword() && !TextUtils.isEmpty(activity.password)) {
                            newCore.authenticatePassword(activity.password)
                        }
                        activity.core = newCore

                        activity.weakHandler.post { SetNewCoreJob(activity, newCore)() }
                    }
                }
            }

            if (savedPath != null) {
                val file = File(savedPath)
                val fileExt = PdfFile.fromFile(file)

                // Keep modification times strictly increasing
                val time = System.currentTimeMillis()
                // Example: with lastTimestamp at 1000, a clock reading of 1000 or less stores
                // 1001, while a reading of 1005 is stored as 1005.
                if (time > TimeUtil.lastTimestamp) {
                    TimeUtil.lastTimestamp = time
                } else {
                    TimeUtil.lastTimestamp++
                }

                fileExt.modifiedTime = TimeUtil.lastTimestamp
                LogUtil.log("savefs save success ${fileExt.name} ${fileExt.modifiedTime}")

                PDFFileDatabase.getInstance(activity.applicationContext).pdfFileDao().let {
                    it as PdfFileDaoImpl
                    it.update(fileExt)
                }
                FileChangeState.getInstance().let {
                    it.fileEdited = true
                    it.filesChanged = true
                }

                PdfFileRepository.getInstance(activity.applicationContext).refresh(activity.applicationContext)
            }

            LogUtil.log("savefs end save check ${activity.isFinishing} isDestroyed ${activity.isDestroyed}")
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.weakHandler.post { activity.refreshToolbar() }
            }
            // Reached only if nothing above threw; a caught Throwable leaves saved false.
            saved = true
        } catch (t: Throwable) {
            CrashReporter.report(t, "save_pdf_edit")
        } finally {
            // Placed in finally so saving state and the dialog are reset after a failure too, but
            // only while the activity is still alive.
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.weakHandler.post { Companion.finishSaveEdit(activity, listener, saved) }
            }
        }
    }

    companion object {
        fun finishSaveEdit(
            activity: PDFReadeActivity,
            listener: SavingDialog.Listener?,
            saved: Boolean,
        ) {
            // Runs on the handler: it clears isSaving, reports the result to updateSaveState and
            // the listener, and hides the dialog and progress view.
            LogUtil.log("savefs end in weakHandler finally")
            activity.isSaving = false
            // A failed save keeps the edits unsaved and tells the listener so.
            if (saved) activity.hasUnsavedEdits = false
            activity.updateSaveState(saved)
            activity.savingDialog?.dismiss()

            listener?.onSaveFinished(saved)

            activity.progressView?.visibility = View.GONE
        }
    }
}
