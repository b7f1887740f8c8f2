package app.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.tools.FeatureType

/**
 * Binds a row of tools: a tool's click hands its feature type to [onItemClick] (after its "new"
 * indicator is hidden); the row's own button runs [onClick].
 */
class RowBinder(
    val onItemClick: (FeatureType) -> Unit,
    val onClick: () -> Unit
) {
    /** A tool of the row, with the indicator shown until it is first opened. */
    class RowViewHolder(itemView: View, val indicatorView: View) : RecyclerView.ViewHolder(itemView)
}
