/*
 * Adapts a list of ShareAppInfo entries to a RecyclerView grid for ShareDialog. It inflates one
 * grid_item_share cell per holder and sends taps back to the dialog's onAppSelected.
 */
package app.dialog7

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.compat.setClickListener
import app.share.ShareAppInfo
import zalrorio.scan.pdf.scanner.free.R

/**
 * 分享目标应用列表适配器
 */
class ShareTargetAdapter(
    context: Activity,
    val items: List<ShareAppInfo>,
    val shareDialog: ShareDialog
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created once from the activity and reused for every cell.
     */
    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns ShareTargetViewHolder.
        val vh = holder as ShareTargetViewHolder
        val item = items[position]
        vh.iconView.setImageDrawable(item.icon)
        vh.labelView.setText(item.label)
        // Set again on every bind, so a recycled cell reports the item now at its position.
        vh.itemView.setClickListener { shareDialog.onAppSelected(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.grid_item_share, parent, false)
        return ShareTargetViewHolder(view)
    }

    /**
     * Looks up the icon and label once per inflated cell, so binding avoids repeated lookups.
     */
    class ShareTargetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.icon)
        val labelView: TextView = view.findViewById(R.id.label)
    }
}
