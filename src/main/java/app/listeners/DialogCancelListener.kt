package app.listeners

import android.content.DialogInterface
import app.tasks3.WatermarkDialog
import app.dialog6.PasswordDialog

/**
 * Cancel listener of a dialog: [kind] selects what a cancel does, [target] is the dialog. Kind 4
 * (OCR progress dialog) is not written yet: its owner's class does not say what a cancel does.
 */
class DialogCancelListener(private val target: Any, private val kind: Int) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {
        when (kind) {
            // The watermark text sheet stops following the keyboard; its screen puts back the
            // page's watermark from before Add/Edit and ends the edit.
            3 -> (target as WatermarkDialog).run {
                detachLayoutListener()
                listener.`val$b`.run { restoreWatermarkData(); isEditing = false; refreshPageState() }
            }
            // The password was not given: the caller learns that the sheet went away.
            5 -> (target as PasswordDialog).listener.onDismiss()
            else -> throw IllegalArgumentException("DialogCancelListener: no action for kind $kind")
        }
    }
}
