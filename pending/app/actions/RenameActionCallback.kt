package app.actions

import app.dialog3.RenameDialog
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView

/**
 * A tap on a rename view, chosen by kind: 10 hands the rename of a [RenameDialog] on to its
 * listener and closes the dialog.
 */
class RenameActionCallback(private val target: Any, private val kind: Int) : RenameLayoutView.Listener {
    override fun onConfirm() {
        when (kind) {
            10 -> {
                val dialog = target as RenameDialog
                dialog.listener.onRename()
                dialog.dismiss()
            }
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
