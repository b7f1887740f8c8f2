package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tools.FeatureType
import app.tools.ToolsFeature
import app.ui.click.ActionClickListener
import zalrorio.scan.pdf.scanner.free.R

/**
 * Binds a row of tools: a tool's click hands its feature type to [onItemClick] (after its "new"
 * indicator is hidden); the row's own button runs [onClick].
 */
class RowBinder(
    val onItemClick: (FeatureType) -> Unit,
    val onClick: () -> Unit
) : RecyclerView.Adapter<RowBinder.RowViewHolder>() {
    /** The tools the row shows, in order. */
    val features = ArrayList<ToolsFeature>()

    override fun getItemCount() = features.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_tool, parent, false)
        return RowViewHolder(view, view.findViewById(R.id.item_home_tool_new))
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val feature = features[position]
        holder.itemView.findViewById<ImageView>(R.id.item_icon).setImageResource(feature.featureIcon)
        holder.itemView.findViewById<TextView>(R.id.item_label).setText(feature.featureString)
        holder.itemView.setOnClickListener(ActionClickListener(2, holder, this, feature))
    }

    /** A tool of the row, with the indicator shown until it is first opened. */
    class RowViewHolder(itemView: View, val indicatorView: View) : RecyclerView.ViewHolder(itemView)
}
