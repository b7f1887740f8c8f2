/*
 * Saves the reader's edits behind the loading display. invoke schedules the display with
 * FileCounts, then calls saveEdit(false, …) with an AttachActivityContinuation, and hides the
 * progress view if that call throws. SavePdfInnerJob finishes the display with an
 * AttachActivityWorkCoroutine.
 */
package app.reader.tasks

import android.view.View
import app.crop.LoadingHelper
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

class SavePdfJob(
    private val activity: PDFReaderActivity
) {
    operator fun invoke() {
        val stact = activity
        LoadingHelper.scheduleShow(
            stact.loadingHelper,
            FileCounts(stact, 6)
        )
        try {
            stact.saveEdit(false, AttachActivityContinuation(stact, 5))
        } catch (e: Exception) {
            e.printStackTrace()
            stact.progressView?.visibility = View.GONE
        }
    }

    class SavePdfInnerJob(private val activity: PDFReaderActivity) {
        suspend operator fun invoke() {
            activity.loadingHelper.finishShow(
                AttachActivityWorkCoroutine(
                    activity,
                    3
                )
            )
        }
    }
}
