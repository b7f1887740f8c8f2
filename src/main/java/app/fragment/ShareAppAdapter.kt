package app.fragment

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.share.ShareAppInfo
import zalrorio.scan.pdf.scanner.free.R

/**
 * List of the apps a file can be shared to; a tap on a row hands that app to [listener].
 */
class ShareAppAdapter(
    context: Activity,
    val items: List<ShareAppInfo>,
    val listener: ShareAppListener,
) : RecyclerView.Adapter<ShareAppAdapter.ShareAppViewHolder>() {

    /** Receives the app the user picked. */
    interface ShareAppListener {
        fun onAppSelected(info: ShareAppInfo)
    }

    /** A share sheet that also offers a "more apps" entry. */
    interface NetRequestResult : ShareAppListener {
        fun onShareMoreItemClick()
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareAppViewHolder =
        ShareAppViewHolder(inflater.inflate(R.layout.grid_item_share, parent, false))

    override fun onBindViewHolder(holder: ShareAppViewHolder, position: Int) {
        val item = items[position]
        holder.iconView.setImageDrawable(item.icon)
        holder.labelView.text = item.label
        holder.itemView.setOnClickListener { listener.onAppSelected(item) }
    }

    class ShareAppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.icon)
        val labelView: TextView = view.findViewById(R.id.label)
    }
}
