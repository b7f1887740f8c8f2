/*
 * Starts PDF loading for the PDF-to-image screen after a 300 ms pause, creating the activity's
 * load session only once. A non-empty pdfPath loads that file on the IO dispatcher; otherwise a
 * default loader runs. The session reports back through CheckPdfFileCallback, which launches the
 * conversion only after markReady has set loadState to 1.
 */
package pdf2img.load

import files.media.MediaFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.ZjPDFCore
import pdf.image.PdfDefaultLoader
import pdf.image.PdfFileLoader
import pdf.image.PdfLoadSession
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.StartPdf2ImgCoroutine

object CheckPdfFileCoroutine {
    suspend fun checkPdfFile(activity: PDF2ImgLoadActivity) {
        delay(300)
        if(activity.loadSession == null) {
            activity.loadSession = PdfLoadSession(activity, CheckPdfFileCallback(activity))
        }
        // Reads the stored session back, so a session from an earlier call is reused rather than
        // replaced.
        val session = activity.loadSession ?: return

        if (activity.pdfPath.isNotEmpty()) {
            withContext(Dispatchers.IO, PdfFileLoader(activity.pdfPath, session))
        } else {
            withContext(Dispatchers.IO, PdfDefaultLoader(session))
        }
    }

    class CheckPdfFileCallback(val activity: PDF2ImgLoadActivity) {
        fun onPdfLoaded(fileModel: MediaFileModel, core: ZjPDFCore?) {
            // Results are ignored while the load state is still 0 (before markReady()).
            if (activity.loadState == 0) return
            GlobalScope.launch(block = StartPdf2ImgCoroutine(activity, fileModel, core))
        }

        fun markReady() {
            activity.loadState = 1
        }
    }
}
