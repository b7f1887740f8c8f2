package app.screen

/** A screen that refreshes itself a moment after it changed. */
fun interface ScreenController {
    fun onDelayedRefresh()
}
