/*
 * Starts a PDF-to-image conversion of one file and routes the result back into the reader. run()
 * takes a job id from the wall clock, lifted past the shared MonotonicClock.lastTime and stored
 * back, then passes the file, the id and a listener to PdfTaskRegistry.runNewTask. Of the
 * listener's callbacks only onImageChanged does anything: a non-null document logs a success
 * action and opens ViewDocActivity on its id, while null shows the conversion-error tip.
 */
package app.reader.tasks

import app.analytics.AnalyticsTracker
import app.dialog2.BaseActivity
import app.listener.AdjustListener
import app.pack.MonotonicClock
import files.media.MediaFileModel
import ai.folder.AiDocument
import pdf.image.PdfTaskRegistry
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.showMessage

class Pdf2ImgConvertJob(
    private val pdfFile: BaseActivity,
    private val fileInfo: MediaFileModel,
    private val activity: PDFReaderActivity
) {
    suspend fun run() {
        // Job ids are timestamps kept strictly increasing
        var newJobId = System.currentTimeMillis()
        val lastTime = MonotonicClock.lastTime
        if (newJobId > lastTime) {
            MonotonicClock.lastTime = newJobId
        } else {
            // If the clock hasn't passed the stored value (say both read 1000), the id becomes
            // 1001, so jobs started in the same millisecond, or after the clock steps back, still
            // get distinct ids.
            newJobId = lastTime + 1
            MonotonicClock.lastTime = newJobId
        }
        val listener = object : AdjustListener {
            override fun onProgressChanged(progress: Int, index: Int) {}
            override fun onImageChanged(currentDocument: AiDocument?, isLastDocument: Boolean) {
                if (currentDocument != null) {
                    AnalyticsTracker.logAction("files_readpage", "pdfread_pdf2img_ok")
                    val activity = activity
                    val doc = currentDocument.documentId
                    ViewDocActivity.open(activity, doc, sort = 6)
                }
                if (currentDocument == null) {
                    val context = activity
                    showMessage(context, context.getString(R.string.tip_convert_error))
                }
            }

            override fun onTypeSelected(type: Int) {}
            override fun onReset() {}

        }
        PdfTaskRegistry.runNewTask(pdfFile, newJobId, fileInfo, listener)

    }
}
