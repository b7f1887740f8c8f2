/*
 * Sets mode to 2, puts the reader in viewing mode with select-delete on, then passes the
 * unsaved-edits flag to the callback.
 */
package zalrorio.scan.pdf.scanner.free.reader

import lib.zj.pdfeditor.PDFReaderView

fun PDFReaderActivity.setViewingMode(callback: (hasUnsavedEdits: Boolean) -> Unit) {
    mode = 2
    pdfReaderView?.setMode(PDFReaderView.Mode.Viewing)
    pdfReaderView?.setCanSelectDelete(true)
    callback.invoke(hasUnsavedEdits)
}
