package pager

/**
 * Reports the item a long press picked in a grid, where a drag selection starts.
 */
class PageSelector {
    interface Listener {
        fun onPageSelected(position: Int)
    }
}
