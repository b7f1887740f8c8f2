package zalrorio.scan.pdf.scanner.free.feedback

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dispatch.FeedbackItemClickListener

/**
 * The sub-reasons of one main reason, each a string resource id in [items]. A tap selects the
 * row (FeedbackItemClickListener) and hands its position to [selectedListener].
 */
class FeedbackAdapter(
    val context: Context,
    @JvmField val items: ArrayList<Int>,
    @JvmField val selectedListener: OnItemSelectedListener?
) : RecyclerView.Adapter<FeedbackAdapter.ItemViewHolder>() {

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    @JvmField
    var selectedPosition: Int = -1

    class ItemViewHolder(@JvmField val titleView: TextView) : RecyclerView.ViewHolder(titleView)

    /** Selects the row whose string id is [stringRes]; an id not in the list selects none. */
    fun setSelectedIndex(stringRes: Int) {
        selectedPosition = items.indexOf(stringRes)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val tv = TextView(parent.context)
        val pad = (12 * parent.resources.displayMetrics.density).toInt()
        tv.setPadding(pad, pad, pad, pad)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tv.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ItemViewHolder(tv)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.titleView.text = context.getString(items[position])
        holder.titleView.setTextColor(
            if (position == selectedPosition) Color.parseColor("#1977F8") else Color.parseColor("#0A141B")
        )
        holder.titleView.setOnClickListener(FeedbackItemClickListener(this, position, holder))
    }

    override fun getItemCount(): Int = items.size
}
