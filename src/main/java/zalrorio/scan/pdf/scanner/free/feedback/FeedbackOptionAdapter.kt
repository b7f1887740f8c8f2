package zalrorio.scan.pdf.scanner.free.feedback

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dispatch.ItemClickListener

/**
 * Feedback options with a tick icon, each a string resource id in [items]. One row at most is
 * selected; a tap on the selected row clears it (ItemClickListener kind 0) and [listener] hears
 * the new position, -1 for none.
 */
class FeedbackOptionAdapter(
    val context: Context,
    @JvmField val items: ArrayList<Int>,
    @JvmField val listener: OnSelectListener?
) : RecyclerView.Adapter<FeedbackOptionAdapter.ViewHolder>() {

    interface OnSelectListener {
        fun onSelected(position: Int)
    }

    @JvmField
    var selectedPosition: Int = -1

    class ViewHolder(row: LinearLayout, @JvmField val titleView: TextView, @JvmField val iconView: ImageView) :
        RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val density = parent.resources.displayMetrics.density
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val pad = (12 * density).toInt()
        row.setPadding(pad, pad, pad, pad)
        row.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val icon = ImageView(parent.context)
        val size = (18 * density).toInt()
        row.addView(icon, LinearLayout.LayoutParams(size, size))
        val title = TextView(parent.context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        title.setTextColor(Color.parseColor("#0A141B"))
        val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.marginStart = pad
        row.addView(title, lp)
        return ViewHolder(row, title, icon)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.titleView.text = context.getString(items[position])
        setSelectedState(holder.iconView, position == selectedPosition)
        holder.itemView.setOnClickListener(ItemClickListener(this, position, holder))
    }

    override fun getItemCount(): Int = items.size

    companion object {
        /** Ticked rows show a filled blue box, the others a grey one. */
        @JvmStatic
        fun setSelectedState(iconView: View, selected: Boolean) {
            iconView.isSelected = selected
            iconView.setBackgroundColor(if (selected) Color.parseColor("#1977F8") else Color.parseColor("#C9CED6"))
        }
    }
}
