package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row whose whole view is its [contentView]. */
class ContentViewHolder(@JvmField val contentView: View) : RecyclerView.ViewHolder(contentView)
