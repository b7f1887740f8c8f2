package events

/** Told the page a [viewer.PageController] stands on and whether it has finished. */
fun interface StateCallback {
    fun onStateChanged(current: Int, finished: Boolean)
}
