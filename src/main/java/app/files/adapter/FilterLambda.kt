package app.files.adapter

import app.filter.group.BaseGroupAiFilter
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment

/**
 * A follow-up step of the filter screen, chosen by [id]. 1: after [filter] was applied in
 * place of [previous], the filter list marks [filter] as the chosen row.
 */
class FilterLambda(
    private val id: Int,
    private val host: FilterAdjustment,
    private val filter: BaseGroupAiFilter,
    private val previous: BaseGroupAiFilter?
) : () -> Unit {
    override fun invoke() {
        if (id != 1) return
        val adapter = host.adapter ?: return
        val position = adapter.items.indexOf(filter)
        if (position < 0 || filter == previous) return
        val old = adapter.selectedPosition
        adapter.selectedPosition = position
        if (old in adapter.items.indices) adapter.notifyItemChanged(old, 0)
        adapter.notifyItemChanged(position, 0)
    }
}
