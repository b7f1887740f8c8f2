/*
 * Finishes the reader activity once the file error dialog reports that it has closed.
 */
package zalrorio.scan.pdf.scanner.free.reader

import dialog.FileErrorDialog

class PasswordDialogCloseListener(private val activity: PDFReaderActivity) : FileErrorDialog.Listener {
    override fun onClose() {
        activity.finish()
    }
}
