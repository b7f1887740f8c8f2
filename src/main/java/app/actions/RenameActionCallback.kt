package app.actions

import app.dialog3.AiDocumentDetailDialog
import app.dialog3.RenameDialog
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView

/**
 * A tap on a rename view, chosen by kind: 10 hands the rename of a [RenameDialog] on to its
 * listener and closes the dialog; 13 does the same for the document detail sheet.
 */
class RenameActionCallback(private val target: Any, private val kind: Int) : RenameLayoutView.Listener {
    override fun onConfirm() {
        when (kind) {
            10 -> {
                val dialog = target as RenameDialog
                dialog.listener.onRename()
                dialog.dismiss()
            }
            13 -> {
                val dialog = target as AiDocumentDetailDialog
                dialog.listener.onRenameClicked()
                dialog.dismiss()
            }
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
