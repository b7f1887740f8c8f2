package app.ui.callback

import app.action.PdfCompressModel
import app.dialog5.CompressDialog
import app.reader.tasks.ReaderActionListener
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * A step run once a screen opened for a result comes back with OK, chosen by [kind]: kind 4 opens
 * the compress dialog of the reader for the PDF in [payload] (after the subscribe screen).
 */
class Callback(private val kind: Int, private val target: Any, private val payload: Any?) : () -> Unit {
    override fun invoke() {
        when (kind) {
            4 -> {
                val activity = target as PDFReaderActivity
                CompressDialog.CompressDialogLauncher.createAndShow(
                    activity,
                    "PDF",
                    ReaderActionListener(activity, payload as PdfCompressModel)
                )
            }
        }
    }
}
