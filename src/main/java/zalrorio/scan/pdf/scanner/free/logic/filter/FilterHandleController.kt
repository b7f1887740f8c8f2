package zalrorio.scan.pdf.scanner.free.logic.filter

import android.view.View
import app.fragment.UiTask

/**
 * Repeats a filter handle's step while its button is held: [repeatTask] runs again every 300 ms
 * on [hostView] while [pressView] stays pressed; once it is released the repeat [stop]s and
 * [listener] is told that repeating ended.
 */
class FilterHandleController(val hostView: View, var listener: RepeatListener?) {

    /** Told when repeating starts or ends. */
    interface RepeatListener {
        fun onRepeatChanged(repeating: Boolean)
    }

    /** The button being held, if any. */
    var pressView: View? = null

    /** The task that checks the button again; null once repeating stopped. */
    var repeatTask: UiTask? = null

    fun stop() {
        repeatTask?.let { hostView.removeCallbacks(it) }
        repeatTask = null
        pressView = null
    }
}
