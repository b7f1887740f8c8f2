package app.actions

import android.view.View
import ui.dialog2.BottomSheetPromptDialog

/**
 * Click action of a dialog button: [kind] selects the action, [target] is the dialog.
 */
class ActionClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            4 -> {
                // "Close" of the prompt sheet.
                val dialog = target as BottomSheetPromptDialog
                dialog.listener?.onDismiss()
                dialog.dismiss()
            }
            else -> throw IllegalArgumentException("ActionClickListener: no action for kind $kind")
        }
    }
}
