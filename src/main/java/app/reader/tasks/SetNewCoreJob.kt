/*
 * Installs the given core in the reader view and reapplies the display mode; when there is no
 * reader view, nothing happens and invoke returns null.
 */
package app.reader.tasks

import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

class SetNewCoreJob(
    private val activity: PDFReaderActivity,
    private val core: ZjPDFCore
) {
    operator fun invoke(): Unit? {
        activity.readerView?.setCore(core, true)
        return activity.readerView?.applyDisplayMode()
    }
}
