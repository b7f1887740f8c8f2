package runnable

import android.view.ViewGroup
import android.widget.TextView
import app.debug.click.DebugPreviewDialog
import app.ui.click.AskFeedbackView

/**
 * A posted step: kind 2 builds the satisfaction prompt into the debug preview's root (the dialog
 * hears the answer, as DebugLayoutDialog's banner preview does with its override title); kind 29
 * shows the OCR loading dialog's next tip text in its text view.
 */
class ExecuteRunnable(private val kind: Int, private val target: Any, private val payload: Any?) : Runnable {
    override fun run() {
        if (kind == 2) {
            val dialog = target as DebugPreviewDialog
            AskFeedbackView(dialog.activity, payload as ViewGroup, dialog, true)
        } else if (kind == 29) {
            (target as TextView).text = payload as CharSequence?
        }
    }
}
