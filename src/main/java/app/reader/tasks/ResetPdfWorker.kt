package app.reader.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * Reopens the reader's document from its file, so that changes not saved are dropped, and puts the
 * new core into the reader; [onReset] runs once that is through or has failed.
 */
class ResetPdfWorker(private val activity: PDFReaderActivity, private val onReset: () -> Unit) {
    suspend operator fun invoke() {
        try {
            val path = activity.pdfFile?.filePath
            if (!path.isNullOrEmpty()) {
                val core = PDFReaderActivity.openCore(activity, path)
                if (core.needsPassword() && activity.password.isNotEmpty()) {
                    core.authenticatePassword(activity.password)
                }
                withContext(Dispatchers.Main) {
                    activity.core?.onDestroy()
                    activity.core = core
                    SetNewCoreJob(activity, core)()
                }
            }
        } finally {
            onReset()
        }
    }
}
