package viewer

import events.StateCallback

/**
 * Tracks the page a viewer stands on; until [finished], a page change is reported to [callback].
 */
class PageController(@JvmField var callback: StateCallback? = null) {
    @JvmField
    var current: Int = 0

    @JvmField
    var finished: Boolean = false
}
