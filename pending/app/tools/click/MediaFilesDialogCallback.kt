package app.tools.click

import androidx.fragment.app.p_2
import app.dialog8.ReaderDialog
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsMediaFilesFragment

class MediaFilesDialogCallback(
    private val activity: p_2,
    private val fragment: BaseToolsMediaFilesFragment
) : ReaderDialog.ReaderDialogListener {
    /**
     * Only the primary button has an effect; secondary and dismiss do nothing.
     */
    override fun onPrimary() {
        fragment.onDialogConfirm(activity)
    }

    override fun onSecondary() {}

    override fun onDismiss() {}
}
