package zalrorio.scan.pdf.scanner.free.reader

import dialog.FileErrorDialog as NoticeDialog

class PasswordDialogCloseListener(private val activity: PDFReaderActivity) : NoticeDialog.Listener {
    override fun onClose() {
        activity.finish()
    }
}
