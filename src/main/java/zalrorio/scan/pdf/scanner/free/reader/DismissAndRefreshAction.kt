/*
 * Dismisses any save dialog, turns select-delete back on, resets edit mode, then closes the
 * activity, in that order.
 */
package zalrorio.scan.pdf.scanner.free.reader

class DismissAndRefreshAction(private val activity: PDFReaderActivity) : () -> Unit {
    override fun invoke() {
        activity.saveDialog?.dismiss()
        activity.pdfReaderView?.setCanSelectDelete(true)
        activity.resetEditMode()
        activity.closeActivity()
    }
}
