package app.reader.tasks

import android.view.View
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/** The delayed loading display of a save ([SavePdfJob] passes kind 6): the progress view shows. */
class FileCounts(private val activity: PDFReaderActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        activity.progressView?.visibility = View.VISIBLE
    }
}

/** Told when the save is through ([SavePdfJob] passes kind 5): ends the loading display on the reader's scope. */
class AttachActivityContinuation(private val activity: PDFReaderActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        activity.launch { SavePdfJob.SavePdfInnerJob(activity)() }
    }
}

/** The end of a save's loading display ([SavePdfJob] passes kind 3): the progress view hides. */
class AttachActivityWorkCoroutine(private val activity: PDFReaderActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        activity.progressView?.visibility = View.GONE
    }
}
