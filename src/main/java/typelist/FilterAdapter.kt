package typelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.compat.ViewUtils
import app.dialogs.AdapterClickAction
import app.enums.DocumentType2
import zalrorio.scan.pdf.scanner.free.R

/**
 * The list of identity sizes to lay a scan out with, one row per [DocumentType2] with its size in
 * millimetres; the row of [selectedType] shows checked, and a click on a row selects it.
 */
class FilterAdapter(
    val context: Context,
    var selectedType: DocumentType2?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val types = ArrayList<DocumentType2>(DocumentType2.values().asList())

    override fun getItemCount(): Int = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        TypeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_page_option, parent, false))

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as TypeViewHolder
        val type = types[position]
        holder.icon.isSelected = selectedType == type
        holder.label.text = "${type.width} × ${type.height} mm"
        ViewUtils.setOnClickAction(holder.itemView, AdapterClickAction(this, type, position, 1))
    }

    class TypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_option_check)
        val label: TextView = view.findViewById(R.id.tv_label)
    }
}
