/*
 * Closes the reader activity when the file error dialog reports it was closed.
 */
package zalrorio.scan.pdf.scanner.free.reader

import dialog.FileErrorDialog

class ActivityFinishListener(private val activity: PDFReaderActivity) : FileErrorDialog.Listener {
    override fun onClose() {
        activity.finish()
    }
}
