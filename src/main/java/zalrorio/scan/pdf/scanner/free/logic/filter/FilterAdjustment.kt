package zalrorio.scan.pdf.scanner.free.logic.filter

import android.app.Dialog
import android.view.View
import android.widget.Toast
import app.filter.FilterType
import app.filter.group.BaseGroupAiFilter
import app.log.Logger2
import zalrorio.scan.pdf.scanner.free.R

/**
 * The part of a filter screen that chooses and adjusts filters: the page adapter, the filter
 * list, the adjust panel's views and the filter now applied.
 */
abstract class FilterAdjustment : BaseFilterActivity(), FilterListAdapter.FilterSelectionListener {

    val eventLogger = FilterEvents("filter")

    /** The pages, each shown with its filter. */
    var picAdapter: FilterPicAdapter? = null

    /** The list of filters to choose from. */
    var adapter: FilterListAdapter? = null

    /** Width in pixels of a filter thumbnail. */
    var thumbnailSize: Int = 0

    /** Switch that shows the filter on every page at once; selected means "apply to all". */
    var previewToggle: View? = null

    /** True while only one filter may be processed at a time (a server filter is running). */
    var exclusiveMode: Boolean = false

    var panelView: View? = null

    /** The adjust panel of the filter applied. */
    var adjustPanel: ModifyFilterValueView? = null
    var confirmView: View? = null
    var loadingDialog: Dialog? = null

    /** The filter now applied to the page in view, null before one is chosen. */
    var currentFilter: BaseGroupAiFilter? = null

    /** Strength of [currentFilter] as a fraction, null while it has its default. */
    var currentValue: Float? = null

    /** For each page, the filter last rendered on it and whether that render is done. */
    val pageStates = HashMap<Int, Pair<FilterType, Boolean>>()
    private val comparedPages = HashSet<Int>()

    fun updatePageState(pageIndex: Int, done: Boolean, type: FilterType) {
        pageStates[pageIndex] = type to done
    }

    /** A page shows the before/after animation only the first time a server filter lands on it. */
    /** The filter choice, under the name the remove button uses. */
    val filterController: FilterAdjustment get() = this

    /** Takes the chosen filter off the pages. */
    fun removeFilter() {
        currentFilter = null
        picAdapter?.notifyDataSetChanged()
    }

    fun shouldAnimateCompare(position: Int): Boolean = comparedPages.add(position)

    /** Work that waits until the loading dialog has gone. */
    fun interface PendingAction {
        fun perform()
    }

    /**
     * True while a filter is still being processed, so a new choice must wait; [notify] shows
     * the user a note then.
     */
    open fun prepareSelection(notify: Boolean): Boolean {
        val busy = loadingDialog?.isShowing == true
        if (busy && notify) Toast.makeText(this, R.string.filter_wait, Toast.LENGTH_SHORT).show()
        return busy
    }

    /**
     * Applies [filter] to the page in view, or to every page when [toAll], and then runs
     * [after]. Returns false when nothing was applied because a filter is still running or the
     * filter is already applied and [force] is not set.
     */
    open fun tryApplyFilter(toAll: Boolean, filter: BaseGroupAiFilter, force: Boolean, after: () -> Unit): Boolean {
        if (prepareSelection(false)) return false
        if (!force && currentFilter?.type == filter.type) return false
        currentFilter = filter
        currentValue = null
        val pages = picAdapter
        if (pages != null) FilterPicAdapter.select(pages, filter.type, currentValue, toAll, 0)
        eventLogger.logEvent("filter_apply_${filter.type.name.lowercase()}")
        after()
        return true
    }

    /** The filter list moved its choice to [newFilter]: it is applied as [tryApplyFilter] does. */
    override fun onFilterSelected(oldFilter: BaseGroupAiFilter, newFilter: BaseGroupAiFilter, animate: Boolean, save: Boolean) {
        tryApplyFilter(previewToggle?.isSelected == true, newFilter, true) {}
    }

    companion object {
        /**
         * Reports that a filter could not be made: logged under [code], and when [showToast] the
         * user is told; [retry] keeps the filter chosen so that it can be tried again.
         */
        fun reportFailure(host: FilterAdjustment, showToast: Boolean, retry: Boolean, type: FilterType, code: Int) {
            Logger2.log("filter failed: ${type.name} code $code")
            host.eventLogger.logEvent("filter_fail_${type.name.lowercase()}", code.toString())
            if (!retry && host.currentFilter?.type == type) host.currentFilter = null
            if (showToast) Toast.makeText(host, R.string.filter_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
