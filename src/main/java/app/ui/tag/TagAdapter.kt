package app.ui.tag

import android.graphics.Color
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.ItemClickAction
import app.ui.dispatch.NewFeaturesTag

/**
 * The feature tags of OptionDialog, one chip each; a tap flips the tag (ItemClickAction kind 1),
 * which also updates the owner dialog reached through [tagListener].
 */
class TagAdapter(
    private val items: ArrayList<NewFeaturesTag>,
    @JvmField val tagListener: TagListener?
) : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

    /** Links the chips to the dialog that holds the full tag list. */
    class TagListener(@JvmField val owner: Any)

    class TagViewHolder(@JvmField val nameView: TextView) : RecyclerView.ViewHolder(nameView)

    /** Shows [list] in place of the current chips. */
    fun updateItems(list: List<NewFeaturesTag>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val tv = TextView(parent.context)
        val pad = (8 * parent.resources.displayMetrics.density).toInt()
        tv.setPadding(pad * 2, pad, pad * 2, pad)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2)
        tv.layoutParams = lp
        return TagViewHolder(tv)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = items[position]
        holder.nameView.text = tag.tagName
        holder.nameView.setTextColor(if (tag.isSelect) Color.WHITE else Color.parseColor("#0A141B"))
        holder.nameView.setBackgroundColor(if (tag.isSelect) Color.parseColor("#1977F8") else Color.parseColor("#EEF1F5"))
        holder.nameView.setOnClickListener { ItemClickAction(1, holder, tag, this).invoke(it) }
    }

    override fun getItemCount(): Int = items.size
}
