package anim

import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity

/**
 * Posted after the signature screen's undo or redo history changed. Kind 2 enables the undo and
 * redo buttons when there is something to undo or redo, and dims them when not.
 */
class StackUpdateRunnable(private val activity: BaseSignatureActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind != 2) return
        activity.undoButton?.let {
            it.isEnabled = activity.canUndo()
            it.alpha = if (it.isEnabled) 1f else 0.4f
        }
        activity.redoButton?.let {
            it.isEnabled = activity.canRedo()
            it.alpha = if (it.isEnabled) 1f else 0.4f
        }
    }
}
