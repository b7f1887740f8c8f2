package app.removebg.listeners

import android.view.View
import ui.dialog2.BottomSheetPromptDialog

/**
 * Click of a prompt sheet's button; [kind] 1 is the restore button of the purchase-safety sheet:
 * its listener is told to go on (onConfirm) and the sheet closes.
 */
class HandleClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 1) {
            val dialog = target as BottomSheetPromptDialog
            dialog.listener?.onConfirm()
            dialog.dismiss()
        }
    }
}
