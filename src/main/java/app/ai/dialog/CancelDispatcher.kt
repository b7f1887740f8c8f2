package app.ai.dialog

import android.content.DialogInterface
import app.dialog6.ConfirmDialog

/** Hands a dialog's cancel on to its owner: kind 2 runs the confirm dialog's negative action. */
class CancelDispatcher(private val target: Any, private val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        if (kind == 2) {
            (target as ConfirmDialog).onNegative()
        }
    }
}
