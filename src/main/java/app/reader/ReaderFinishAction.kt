package app.reader

import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * Ends the reader's doodle step once its drawing is saved (or there was nothing to save): leaves
 * doodle mode, closes the saving dialog and refreshes the toolbar. Kind 0 is the doodle's OK.
 */
class ReaderFinishAction(private val activity: PDFReaderActivity, private val kind: Int) : (Boolean) -> Unit {

    override fun invoke(saved: Boolean) {
        activity.exitDoodleMode()
        activity.savingDialog?.dismiss()
        activity.refreshToolbar()
    }
}
