/*
 * Turns the compress dialog's confirm into reader work: onConfirm launches a ReaderItemOpenJob,
 * built from the activity and the compress model, on the activity's scope with the main
 * dispatcher, and returns without waiting for it.
 */
package app.reader.tasks

import app.action.PdfCompressModel
import app.dialog5.CompressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.reader.ReaderItemOpenJob

class ReaderActionListener(
    private val activity: PDFReaderActivity,
    private val model: PdfCompressModel
) :
    CompressDialog.CompressDialogListener {
    override fun onConfirm() {
        activity.launch(Dispatchers.Main) {
            ReaderItemOpenJob(activity, model, activity).invoke()
        }
    }
}
