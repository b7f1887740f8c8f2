package app.ai.dialog

import android.content.DialogInterface
import app.sheet.ListSummaryDialog

/** Hands a dialog's cancel on to its owner: kind 1 tells the list summary sheet's listener. */
class AiDialogCancelListener(private val target: Any, private val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        if (kind == 1) {
            (target as ListSummaryDialog).listener?.onCancel()
        }
    }
}
