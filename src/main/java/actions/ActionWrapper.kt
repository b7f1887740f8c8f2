package actions

import ui.dialog3.ScanAnimationDialog

/** Runs [action] when the dialog it is handed to completes; [type] names the call site. */
class ActionWrapper(private val action: () -> Unit, val type: Int) : ScanAnimationDialog.Callback {
    override fun onAction() {
        action()
    }
}
