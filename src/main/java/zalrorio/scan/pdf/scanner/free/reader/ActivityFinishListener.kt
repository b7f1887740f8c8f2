package zalrorio.scan.pdf.scanner.free.reader

import dialog.FileErrorDialog as NoticeDialog

class ActivityFinishListener(private val activity: PDFReaderActivity) : NoticeDialog.Listener {
    /**
     * Closing this notice always ends the reader activity.
     */
    override fun onClose() {
        activity.finish()
    }
}
