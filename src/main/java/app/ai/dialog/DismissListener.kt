package app.ai.dialog

import android.content.DialogInterface
import app.dialog6.RenameFileDialog
import app.sheet.ConfirmDismissDialog

/**
 * Hands a dialog's dismissal on to its owner: kind 3 tells the confirm sheet's listener when it
 * closed without a choice; kind 5 turns saving off again once the rename sheet is gone (its
 * onStart turns it on).
 */
class DismissListener(private val target: Any, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            3 -> {
                val sheet = target as ConfirmDismissDialog
                if (!sheet.isConfirmed) {
                    sheet.listener?.onDismiss()
                }
            }
            5 -> (target as RenameFileDialog).callback.onSaveEnabled(false)
        }
    }
}
