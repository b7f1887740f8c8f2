package app.filter

import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

/**
 * Work on the filter screen posted to its pager: [kind] 1 shows the page at the screen's
 * position again after the pages changed.
 */
class FilterPostAction(private val activity: FilterActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> activity.pagerView?.setCurrentItem(activity.currentPosition, false)
        }
    }
}
