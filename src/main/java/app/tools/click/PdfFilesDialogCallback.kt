/*
 * Reacts only to the dialog's primary button, by calling the PDF files fragment's onDialogConfirm
 * with the activity. The secondary button and dismissal do nothing.
 */
package app.tools.click

import androidx.fragment.app.FragmentActivity
import app.dialog8.ReaderDialog
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment

class PdfFilesDialogCallback(
    private val activity: FragmentActivity,
    private val fragment: BaseToolsPDFFilesFragment
) : ReaderDialog.ReaderDialogListener {
    override fun onPrimary() {
        fragment.onDialogConfirm(activity)
    }

    override fun onSecondary() {}

    override fun onDismiss() {}
}
