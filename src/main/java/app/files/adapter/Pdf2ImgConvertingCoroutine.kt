/*
 * Handles the pdf-to-image action for one file by logging the click and asking
 * ConvertCache.prepare, with a DispatchSupplier built for type 1, whether to go ahead. When
 * prepare agrees, it starts a PdfTaskRegistry task on GlobalScope, keyed by a monotonic timestamp.
 * The task's listener ignores progress, type-selection and reset events. When an image result
 * arrives, it opens ViewDocActivity for the produced document, or shows an unknown-error toast if
 * there is none.
 */
package app.files.adapter

import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.listener.AdjustListener
import app.pack.MonotonicClock
import app.share.DispatchSupplier
import files.media.MediaFileModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logic.cache.ConvertCache
import ai.folder.AiDocument
import pdf.image.PdfTaskRegistry
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.utils.showToast

suspend fun pdf2ImgConverting(activityPdf: BaseAppActivity, item: MediaFileModel, context: FileSheetHost) {
    AnalyticsTracker.logAction("files_home", "pdf_more_pdf2img_click")

    val listener = DispatchSupplier(1, activityPdf, context)
    // If prepare returns false, nothing is launched and this function gives no feedback of its
    // own.
    if (ConvertCache.prepare(activityPdf, item, listener)) {
        // GlobalScope is not cancelled when the activity or the calling coroutine ends, so the
        // task can outlive the screen that started it.
        GlobalScope.launch {
            // Strictly increasing timestamp used as the task id
            // If the clock has not passed the last id, e.g. last = 1000 and now = 1000 or 999,
            // the id becomes 1001, so two tasks started in one millisecond still get distinct ids.
            val currentTimeMillis = MonotonicClock.now()
            PdfTaskRegistry.runNewTask(activityPdf, currentTimeMillis, item, object : AdjustListener {
                override fun onProgressChanged(progress: Int, max: Int) {}

                override fun onTypeSelected(index: Int) {}

                override fun onReset() {}

                override fun onImageChanged(document: AiDocument?, success: Boolean) {
                    // The success flag is never read; only the null check on document decides the
                    // outcome, and the two branches exclude each other.
                    if (document != null) {
                        AnalyticsTracker.logAction("files_home", "pdf_more_pdf2img_ok")
                        ViewDocActivity.start(activityPdf, document.documentId, false, 6, false, false, 180)
                    }
                    if (document == null) {
                        val msg = activityPdf.getString(R.string.err_unknown)
                        showToast(activityPdf, msg)
                    }
                }
            })
        }
    }
}
