/*
 * Handles two filter-panel events picked by mode: recording analytics when a group filter is
 * chosen, and showing or hiding the filter list. Logging keeps activity.loggedFilters as a set of
 * lowercase filter names, so each name is reported at most once per set. The toggle path flips the
 * panel and syncs the tab icon and text selection. When the panel opens, it also logs the click
 * and scrolls the list to the selected filter.
 */
package app.filter

import android.view.View
import app.filter.group.BaseGroupAiFilter
import java.util.Locale
import app.compat.FilterLabels
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import app.scan.ScanHelpers

/**
 * Mode 0 logs a filter selection once per filter; any other mode toggles the filter panel.
 */
class FilterPanelHandler(
    private val activity: FilterActivity,
    private val mode: Int
) : Function1<Any?, Any> {
    override fun invoke(arg: Any?): Any {
        when (mode) {
            0 -> {
                val filter = arg as BaseGroupAiFilter
                // Names are lowercased with Locale.ROOT, so event names stay the same whatever the
                // device language.
                val currentTypeName = FilterLabels.getGroupFilterName(filter.type).lowercase(Locale.ROOT)
                val selectedTypeName = FilterLabels.getGroupFilterName(activity.currentFilterType()).lowercase(Locale.ROOT)
                val set = activity.loggedFilters
                // A first selection of a filter other than the current one logs both change and
                // select events. A first selection of the current filter logs only select, and
                // once a name is in the set nothing more is logged for it.
                if (!set.contains(currentTypeName)) {
                    if (currentTypeName != selectedTypeName) {
                        val suffix = "${activity.trackingSource()}${activity.trackingSuffix()}"
                        activity.filterTracker.log("filter_change_$currentTypeName$suffix")
                    }
                    val suffix = "${activity.trackingSource()}${activity.trackingSuffix()}"
                    activity.filterTracker.log("filter_select_$currentTypeName$suffix")
                }
                // Adding runs on every call; adding a name already in the set has no effect.
                set.add(currentTypeName)
                return Unit
            }
            else -> {
                arg as View
                val rcvType = activity.filterPanel
                if (rcvType != null) {
                    // Visibility is read before toggling, so isVisible true means the panel is
                    // being hidden, and only the opening path logs and scrolls.
                    val isVisible = rcvType.visibility == View.VISIBLE
                    rcvType.visibility = if (rcvType.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    if (!isVisible) {
                        activity.filterTracker.log("filter_filter_click")
                        // filterPanelShown becomes true only when the document type passes both
                        // the primary and the secondary check and the flag is not yet set.
                        if (ScanHelpers.isPrimaryType(activity.documentType) && !activity.filterPanelShown && ScanHelpers.isSecondaryType(activity.documentType)) {
                            activity.filterPanelShown = true
                        }
                        val filterAdapter = activity.filterListAdapter
                        if (filterAdapter != null) {
                            val itemCount = filterAdapter.items.size
                            // An out-of-range selection, such as -1 or an index at or past the
                            // item count, falls back to position 0.
                            val selectedPosition = filterAdapter.selectedPosition.let { pos ->
                                if (pos in 0 until itemCount) pos else 0
                            }
                            activity.filterRecyclerView?.scrollToPosition(selectedPosition)
                        }
                    }
                    // The tab icon and text selection follow the new visibility, so they are
                    // selected exactly while the panel is shown.
                    activity.filterTabIcon?.isSelected = rcvType.visibility == View.VISIBLE
                    activity.filterTabText?.isSelected = rcvType.visibility == View.VISIBLE
                }
                return Unit
            }
        }
    }
}
