/*
 * Click handler whose action is fixed by the constructor that builds it. Kind 0 may store files
 * type 4 from a popup row and closes the popup; kind 2 moves the single selection of a
 * PageOrientationAdapter. Kind 1 handles a tap on a FilterListAdapter item: the adapter's
 * fallbackContext controller re-prepares or applies the filter, an offline failure is reported for
 * cachable filters, and only when no step claimed the tap does the selection move, get reported
 * and get saved to settings.
 */
package app.dialogs

import android.net.ConnectivityManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.filedata.AppSettings
import app.files.adapter.FilterLambda
import app.pagesetup.dialog.PageOrientationAdapter
import app.filter.FilterType
import pdfoptions.FilterOption
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterListAdapter
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterPicAdapter

class FilterClickAction private constructor(
    private val kind: Int,
    private val position: Int,
    private val target: Any,
    private val argument: Any
) : Function1<Any?, Any> {

    constructor(target: PageOrientationAdapter, argument: FilterOption, position: Int) :
        this(2, position, target, argument)

    constructor(position: Int, target: FileCountPopup, argument: PopupWindow) :
        this(0, position, target, argument)

    constructor(target: FilterListAdapter, position: Int, argument: RecyclerView.ViewHolder) :
        this(1, position, target, argument)

    override fun invoke(view: Any?): Any {
        when (this.kind) {
            0 -> {
                val inner = view as LinearLayout
                // Type 4 is stored and onPptType is called only when position isn't already 4; the
                // popup is dismissed either way.
                if (position != 4) {
                    AppSettings.getInstance((target as FileCountPopup).context)
                        .setAllFilesType(4)
                    target.listener.onPptType()
                }
                (argument as PopupWindow).dismiss()
                return Unit
            }
            1 -> {
                val adapter = target as FilterListAdapter
                val previous = adapter.selectedPosition
                // Null when the stored selection lies outside the list, so later steps see no
                // previous filter.
                val prevAi =
                    if (previous in adapter.items.indices) {
                        adapter.items[previous]
                    } else {
                        null
                    }
                // A tap position outside the list does nothing.
                if (position in adapter.items.indices) {
                    val ai = adapter.items[position]
                    // Tapping the REMOVE_WATERMARK filter resets watermarkRemoved to false before
                    // anything else runs.
                    if (ai.type == FilterType.REMOVE_WATERMARK) {
                        adapter.watermarkRemoved = false
                    }
                    val f = adapter.aiFile
                    val controller = adapter.fallbackContext
                    if (ai.isCachable()) {
                        // Uses the lowercased label from eventName, so ordinal 3 gives
                        // filter_net_click_b&w.
                        controller.eventLogger.logEvent(
                            "filter_net_click_" + eventName(ai.type).lowercase()
                        )
                    }
                    // A true value stops the selection change below. Tapping the already selected
                    // item only calls prepareSelection(true), and its result decides.
                    var handled = ai == prevAi
                    if (handled) {
                        handled = controller.prepareSelection(true)
                    } else {
                        // A true result from tryApplyFilter claims the tap and keeps the
                        // selection. On false the item is still selected unless the offline check
                        // below claims it.
                        if (!controller.tryApplyFilter(controller.previewToggle?.isSelected == true, ai, false, FilterLambda(1, controller, ai, prevAi))) {
                            handled = false
                            if (ai.isCachable()) {
                                val cm = controller.getSystemService("connectivity") as ConnectivityManager
                                val capabilities =
                                    cm.getNetworkCapabilities(
                                        cm.activeNetwork
                                    )
                                // Null capabilities count as offline; otherwise transport 1 or
                                // transport 0 counts as online.
                                val hasNet =
                                    capabilities != null &&
                                        (
                                            capabilities.hasTransport(1) ||
                                                capabilities.hasTransport(0)
                                            )
                                // Fails only when offline, f is non-null and hasFilterOutput is
                                // false for this type; otherwise the item is selected normally.
                                if (!hasNet &&
                                    f != null &&
                                    !f.hasFilterOutput(controller, ai.type)
                                ) {
                                    // Thumbnails are refreshed only in exclusiveMode or while the
                                    // preview toggle is selected.
                                    if (controller.exclusiveMode ||
                                        controller.previewToggle?.isSelected == true
                                    ) {
                                        val pa = controller.picAdapter
                                        if (pa != null) {
                                            FilterPicAdapter.refresh(pa, ai.type, controller.thumbnailSize, true, 56)
                                        }
                                    }
                                    controller.eventLogger.logEvent(
                                        "filter_net_fail_" +
                                            eventName(ai.type).lowercase() + "_n"
                                    )
                                    // After logging, for example filter_net_fail_b&w_n, the
                                    // failure is reported and the tap is claimed, so the previous
                                    // selection stays.
                                    FilterAdjustment.reportFailure(controller, true, false, ai.type, 10)
                                    handled = true
                                } else {
                                    handled = false
                                }
                            }
                        } else {
                            handled = true
                        }
                    }
                    if (previous != position && !handled) {
                        adapter.selectedPosition = position
                        // When there is no valid previous item, the new item is passed as both the
                        // old and the new one.
                        controller.onFilterSelected(prevAi ?: ai, ai)
                        if (previous in adapter.items.indices) {
                            // Each row is rebound with payload 0, and only when its index is in
                            // range.
                            adapter.notifyItemChanged(previous, 0)
                        }
                        if (adapter.selectedPosition in adapter.items.indices) {
                            adapter.notifyItemChanged(adapter.selectedPosition, 0)
                        }
                        // showDarkIcons decides which setting stores the chosen type:
                        // setIdCardFilterType or setFilterType.
                        if (adapter.showDarkIcons) {
                            AppSettings.getInstance(adapter.context).setIdCardFilterType(adapter.items[position].type)
                        } else {
                            AppSettings.getInstance(adapter.context).setFilterType(adapter.items[position].type)
                        }
                        (argument as FilterListAdapter.FilterViewHolder).itemView.visibility
                    }
                }
                return Unit
            }
            else -> {
                val adapter = target as PageOrientationAdapter
                val currentType = adapter.selectedType
                val type = argument as FilterOption

                // Reference comparison: a new choice notifies both rows, while a repeat tap does
                // nothing.
                if (currentType !== type) {
                    val oldIndex = adapter.items.indexOf(currentType)
                    adapter.selectedType = type
                    adapter.notifyItemChanged(oldIndex)
                    adapter.notifyItemChanged(position)
                }
                return Unit
            }
        }
    }

    // Event label of a filter, by its declaration order
    private fun eventName(type: FilterType): String =
        when (type.ordinal) {
            0 -> "Original"
            // Ordinals 1 and 9 share this label, and any ordinal above 17 throws, so every new
            // FilterType constant needs a branch here.
            1, 9 -> "Docs"
            2 -> "Super"
            3 -> "B&W"
            4 -> "B&WPro"
            5 -> "Enhance2"
            6 -> "Invert"
            7 -> "Gray"
            8 -> "Enhance"
            10 -> "Image"
            11 -> "Image2"
            12 -> "ai"
            13 -> "noHandwriting"
            14 -> "noWatermark"
            15 -> "NoShadow"
            16 -> "Color"
            17 -> "Auto"
            else -> throw NoWhenBranchMatchedException()
        }
}
