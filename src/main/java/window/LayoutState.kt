package window

/**
 * The window layout at one moment: its bounds and whether it is split by a fold.
 */
class LayoutState(val width: Int, val height: Int, val folded: Boolean)
