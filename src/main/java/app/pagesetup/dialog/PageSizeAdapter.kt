/*
 * Lists every FileEntry value as a row with a check icon and a label made of its type name and its
 * formatted size, and marks the row equal to selectedSize as selected. Each row's click goes to a
 * QualityClickHandler given this adapter, the entry and its position.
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
import app.sydanor.QualityClickHandler
import app.util2.MiscUtils
import pdfoptions.FileEntry
import java.util.ArrayList
import zalrorio.scan.pdf.scanner.free.R

class PageSizeAdapter(
    val context: Context,
    defaultPDFPageSizeType: FileEntry
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    val items = ArrayList<FileEntry>()
    /**
     * Compared by equality in onBindViewHolder. Reassigning it needs a notify call on the adapter
     * before the rows show the new check mark.
     */
    var selectedSize: FileEntry = defaultPDFPageSizeType

    init {
        // Rows keep the enum's declaration order, so position n is the nth FileEntry constant.
        items.addAll(FileEntry.values())
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_page_option, parent, false)
        return PageSizeViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as PageSizeViewHolder
        val item = items[position]
        holder.icon.isSelected = selectedSize == item
        // For a name N and a size S the label reads "N ( S )", with spaces inside the parentheses.
        holder.label.text =
            "${MiscUtils.getTypeName(context, item)} ( ${MiscUtils.formatSize(context, item)} )"
        ViewUtils.setOnClickAction(holder.itemView, QualityClickHandler(this, item, position))
    }

    class PageSizeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = itemView.findViewById(R.id.iv_option_check)
        val label: TextView = itemView.findViewById(R.id.tv_label)
    }
}
