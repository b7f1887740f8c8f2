/*
 * Passed as a (Boolean) -> Unit and called with an enhance flag once a filter result is ready. It
 * first refreshes the view holder through the listener. If the holder's view still carries the
 * same tag, it can record the score and filter result before handing the tag and items to
 * onResult. If either weak reference has been cleared, the call does nothing.
 */
package app.filter

import app.ai.filter.RaiFilterData
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterPicAdapter
import zalrorio.scan.pdf.scanner.free.logic.filter.HolderListener
import java.lang.ref.WeakReference

class FilterApplyCallback(
    private val holderRef: WeakReference<FilterPicAdapter.FilterViewHolder>,
    private val adapterRef: WeakReference<HolderListener>,
    private val tag: String,
    private val applyToItem: Boolean,
    private val items: ArrayList<RaiFilterData>,
    private val score: Float,
    private val filterType: FilterType,
    private val onResult: (String, ArrayList<RaiFilterData>) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(enhance: Boolean) {
        val holder = holderRef.get() ?: return
        val adapter = adapterRef.get() ?: return
        // The refresh runs before the tag check, so it happens even when the holder's view now
        // shows a different tag.
        adapter.updateHolder(holder, adapter.indexOf(holder), false)

        // When the tag differs, the result is dropped and onResult is not called at all.
        if (holder.itemView.tag != tag) {
            return
        }

        if (applyToItem) {
            // Only the first item takes the score, so items must be non-empty whenever applyToItem
            // is true.
            items[0].score = score

            adapter.state.updateFilterResult(
                adapter.indexOf(holder),
                enhance,
                filterType
            )
        }

        onResult(tag, items)
    }
}
