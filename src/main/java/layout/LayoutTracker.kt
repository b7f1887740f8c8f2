package layout

import window.LayoutState

/**
 * Follows the window layout; its [Callback] is told each new [LayoutState].
 */
object LayoutTracker {
    fun interface Callback {
        fun onLayoutChanged(state: LayoutState?)
    }
}
