package runnable

import android.widget.TextView

/** A posted step of the OCR loading dialog: kind 29 shows the next tip text in its text view. */
class ExecuteRunnable(private val kind: Int, private val target: Any, private val payload: Any?) : Runnable {
    override fun run() {
        if (kind == 29) {
            (target as TextView).text = payload as CharSequence?
        }
    }
}
