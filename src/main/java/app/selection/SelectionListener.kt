package app.selection

/**
 * Told of a drag over a grid: the items from [start] to [end] (both included) change; [select]
 * is true when the drag starts, so the listener can decide whether the range is picked or dropped.
 * [selection] is the set of picked items the listener keeps.
 */
interface SelectionListener {
    val selection: MutableSet<Any>

    fun onSelectionChanged(start: Int, end: Int, count: Boolean, select: Boolean)
}
