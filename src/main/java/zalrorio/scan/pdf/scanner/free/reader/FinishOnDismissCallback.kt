/*
 * Finishes the reader activity whenever the message dialog reports a dismiss.
 */
package zalrorio.scan.pdf.scanner.free.reader

import dialog.MessageDialog

internal class FinishOnDismissCallback(
    private val activity: PDFReadeActivity,
) : MessageDialog.Listener {
    override fun onDismiss() {
        activity.finish()
    }
}
