package feedback

import android.graphics.Color
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The simple reason list: each label toggles its own [ReasonItem.checked]. The first pick tells
 * [listener] to hide the header art, so the list has room.
 */
class TypeAdapter(
    val items: ArrayList<ReasonItem>,
    val listener: Listener
) : RecyclerView.Adapter<TypeAdapter.Holder>() {

    interface Listener {
        fun onHidden()
    }

    class Holder(val label: TextView) : RecyclerView.ViewHolder(label)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val tv = TextView(parent.context)
        val pad = (8 * parent.resources.displayMetrics.density).toInt()
        tv.setPadding(pad * 2, pad, pad * 2, pad)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        return Holder(tv)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.label.text = item.label
        holder.label.setTextColor(if (item.checked) Color.parseColor("#1977F8") else Color.parseColor("#0A141B"))
        holder.label.setOnClickListener {
            item.checked = !item.checked
            listener.onHidden()
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount(): Int = items.size
}
