package app.callbacks

import app.dialog3.AiDocumentDetailDialog
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView

/**
 * Tap on a name shown in a [RenameLayoutView]; [kind] selects the host that [target] is.
 * Kind 13: the document detail sheet asks its listener to rename and closes.
 */
class RenameCallback(private val target: Any, private val kind: Int) : RenameLayoutView.Listener {

    override fun onConfirm() {
        when (kind) {
            13 -> {
                val dialog = target as AiDocumentDetailDialog
                dialog.listener.onRenameClicked()
                dialog.dismiss()
            }
            else -> throw IllegalArgumentException("RenameCallback: no action for kind $kind")
        }
    }
}
