package actions

/** How a popup item moves the page list when chosen; [type] as the caller numbers it. */
class ScrollAction(val type: Int)
