/*
 * Runnable that calls the dialog's callback action, doing nothing when no callback is set.
 */
package ui.dialog3

class CallbackRunnable(val dialog: ScanAnimationDialog) : Runnable {
    override fun run() {
        dialog.callback?.onAction()
    }
}
