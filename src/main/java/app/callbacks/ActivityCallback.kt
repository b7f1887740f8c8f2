package app.callbacks

import app.reader.tasks.ResetPdfInnerJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * Told when the reader's reset is through ([app.reader.tasks.ResetPdfJob] passes kind 2): ends the
 * loading display on the main thread and answers [callback].
 */
class ActivityCallback(
    private val kind: Int,
    private val activity: PDFReaderActivity,
    private val callback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        activity.launch(Dispatchers.Main, block = ResetPdfInnerJob(activity, callback))
    }
}
