package app.ui.callback

import app.action.PdfCompressModel
import app.base2.BaseAppActivity
import app.dialog5.CompressDialog
import app.reader.tasks.ReaderActionListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.showToast

/**
 * A step run once a screen opened for a result comes back with OK, chosen by [kind]: kind 4 opens
 * the compress dialog of the reader for the PDF in [payload] (after the subscribe screen); kind 3
 * tells the search screen in [payload] that its PDF could not be prepared for conversion.
 */
class Callback(private val kind: Int, private val target: Any, private val payload: Any?) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // A search result's PDF could not be prepared for conversion: the host says so.
            3 -> showToast(target as BaseAppActivity, (payload as SearchActivity).getString(R.string.err_unknown))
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
