/*
 * Dialog callback that finishes the given preview activity when the dialog's action runs.
 */
package zalrorio.scan.pdf.scanner.free.reader

import app.dialog7.OperationDialog

internal class FinishListener(private val activity: ToolDrateTroPreviewActivity) :
    OperationDialog.Callback {
    override fun onAction() {
        activity.finish()
    }
}
