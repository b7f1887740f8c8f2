package app.drag

/** Told when the user starts dragging the list item at [position]. */
interface DragStartListener {
    fun onDragStart(position: Int)
}
