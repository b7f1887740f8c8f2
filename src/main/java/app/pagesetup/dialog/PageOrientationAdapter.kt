/*
 * Lists every FilterOption value as a row with a check icon and a label, and marks the row equal
 * to selectedType as selected. Each row's click is handed to a FilterClickAction that gets this
 * adapter, that row's option and its position, so a selection handler can reach back into the
 * adapter.
 */
package app.pagesetup.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.compat.ViewUtils
import app.dialogs.FilterClickAction
import app.util2.MiscUtils
import pdfoptions.FilterOption
import java.util.ArrayList
import zalrorio.scan.pdf.scanner.free.R

class PageOrientationAdapter(
    val context: Context,
    defaultPDFPageOrientationType: FilterOption
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    val items = ArrayList<FilterOption>()
    /**
     * Compared with each row's option when rows are bound. Changing it does not redraw rows on its
     * own, so a notify call on the adapter is needed before the check marks move.
     */
    var selectedType: FilterOption = defaultPDFPageOrientationType

    init {
        // Rows follow the enum's declaration order, so position n always maps to the nth constant.
        items.addAll(FilterOption.values())
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_page_option, parent, false)
        return OrientationViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as OrientationViewHolder
        val item = items[position]
        holder.icon.isSelected = selectedType == item
        holder.label.text = MiscUtils.getStatusText(context, item)
        ViewUtils.setOnClickAction(holder.itemView, FilterClickAction(this, item, position))
    }

    class OrientationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = itemView.findViewById(R.id.iv_option_check)
        val label: TextView = itemView.findViewById(R.id.tv_label)
    }
}
