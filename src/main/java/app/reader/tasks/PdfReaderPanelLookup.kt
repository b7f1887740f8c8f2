package app.reader.tasks

import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * What the reader does once the drawing cache is written ([saved] tells whether anything was),
 * picked by [kind]: 4 drops the drawn strokes and leaves draw mode, as the doodle OK button does.
 */
class PdfReaderPanelLookup(private val activity: PDFReaderActivity, private val kind: Int) : (Boolean) -> Unit {
    override fun invoke(saved: Boolean) {
        when (kind) {
            4 -> {
                activity.clearEdits()
                activity.quitDrawMode()
            }
            else -> throw IllegalArgumentException("no reader panel step $kind")
        }
    }
}
