package app.tools

import android.view.View
import ui.dialog2.BottomSheetPromptDialog

/**
 * Click of a prompt sheet's button; [kind] 2 is the positive button of the sheet that explains a
 * failure: its listener is told to go on (onConfirm) and the sheet closes.
 */
class ViewClickDispatcher(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 2) {
            val dialog = target as BottomSheetPromptDialog
            dialog.listener?.onConfirm()
            dialog.dismiss()
        }
    }
}
