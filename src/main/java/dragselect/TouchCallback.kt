package dragselect

import app.selection.SelectionListener

/**
 * Turns a drag over the grid into selection changes for the listener. In Simple mode the items
 * from where the drag started to where the finger is now all take one state; the listener picks it
 * on the first call (select = true), from the item the drag started on.
 */
class TouchCallback(private val listener: SelectionListener) {

    enum class Mode {
        Simple
    }

    var mode: Mode = Mode.Simple

    private var start = -1
    private var lastEnd = -1

    /** The drag begins on item [position]. */
    fun onStarted(position: Int) {
        start = position
        lastEnd = position
        listener.onSelectionChanged(position, position, true, true)
    }

    /** The finger is over item [position]; the range from the start item to it follows. */
    fun onMoved(position: Int) {
        if (start < 0 || position < 0 || position == lastEnd) return
        listener.onSelectionChanged(minOf(start, position), maxOf(start, position), true, false)
        lastEnd = position
    }

    fun onFinished() {
        start = -1
        lastEnd = -1
    }
}
