package app.reader.tasks

import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * What the reader does once an edit step is through, picked by [kind]: 4 runs the task that waited
 * for the save, 5 marks the document edited so that Save shows.
 */
class PdfReaderViewLookup(private val activity: PDFReaderActivity, private val kind: Int) : Runnable, () -> Unit {
    override fun invoke() {
        when (kind) {
            4 -> activity.runPendingTask()
            5 -> activity.updateSignState(true)
            else -> throw IllegalArgumentException("no reader step $kind")
        }
    }

    override fun run() = invoke()
}
