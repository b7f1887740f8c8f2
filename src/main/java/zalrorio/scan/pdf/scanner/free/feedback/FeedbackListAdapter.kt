package zalrorio.scan.pdf.scanner.free.feedback

import android.graphics.Color
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import feedback.ReasonItem

/**
 * The main reasons as tags in a flowing list. One tag at a time is selected; tapping the
 * selected tag again clears it, and [onReasonClick] then gets -1. [rows] gives each tag its
 * packed width when it must stretch to share a row.
 */
class FeedbackListAdapter(
    val items: ArrayList<ReasonItem>,
    val onReasonClick: (Int) -> Unit
) : RecyclerView.Adapter<FeedbackListAdapter.Holder>() {

    var rows: List<FeedbackActivity.TagRowData> = emptyList()
    var selectedPosition: Int = -1

    /** The reasons as the submit handler reads them. */
    val options: List<ReasonItem> get() = items

    class Holder(val label: TextView) : RecyclerView.ViewHolder(label)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val tv = TextView(parent.context)
        val pad = (8 * parent.resources.displayMetrics.density).toInt()
        tv.setPadding(pad * 2, pad, pad * 2, pad)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // The list's own manager's params: the flowing tag list needs its manager's kind.
        tv.layoutParams = (parent as RecyclerView).layoutManager?.generateDefaultLayoutParams()
            ?: RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(tv)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.label.text = items[position].label
        val row = rows.getOrNull(position)
        holder.label.layoutParams.width = if (row != null && row.needMaxWidth) {
            row.measuredWidth.toInt()
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val selected = position == selectedPosition
        holder.label.setTextColor(if (selected) Color.parseColor("#1977F8") else Color.parseColor("#0A141B"))
        holder.label.setOnClickListener {
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            val previous = selectedPosition
            selectedPosition = if (previous == at) -1 else at
            items.forEachIndexed { i, item -> item.checked = i == selectedPosition }
            if (previous >= 0) notifyItemChanged(previous)
            notifyItemChanged(at)
            onReasonClick(selectedPosition)
        }
    }

    override fun getItemCount(): Int = items.size
}
