/*
 * Binds a list of AppShowInfo entries to rows inflated from one item layout, each row showing an
 * icon and a title. The system import entry takes a fixed icon and string resource, while app
 * targets show their own icon and name. Tapping a row hands its entry to the listener's
 * onItemClick. Unless showAll is set, only the first few entries are shown.
 */
package zalrorio.scan.pdf.scanner.free.logic.importfiles

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.compat.ViewUtils
import zalrorio.scan.pdf.scanner.free.R

class FileListAdapter(
    private val context: Context,
    private val items: ArrayList<AppShowInfo>,
    private val showAll: Boolean,
    private val compactMode: Boolean,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<FileListAdapter.ItemViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(appInfo: AppShowInfo)

        /** The same click, under the name the row click handler calls. */
        fun onFileClick(appInfo: AppShowInfo) = onItemClick(appInfo)
    }

    /** The listed targets, under the name the row click handler reads them by. */
    val files: List<AppShowInfo>
        get() = items

    private val inflater = LayoutInflater.from(context)

    /**
     * With showAll off, the count is capped: 5 items give 3 rows, or 2 in compact mode, while 1
     * item gives 1 row either way.
     */
    override fun getItemCount(): Int {
        val size = items.size
        return if (showAll) {
            size
        } else {
            val shouldSize = if (compactMode) FIXED_COUNT_COMPACT else FIXED_COUNT
            if (size > shouldSize) shouldSize else size
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        when (val showInfo = items[position]) {
            is AppShowInfo.ImportSystemApp -> {
                holder.icon.setImageResource(R.drawable.ic_import_system)
                holder.title.text = context.getString(R.string.files)
            }

            is AppShowInfo.GetIntentAppInfo -> {
                holder.icon.setImageDrawable(showInfo.icon)
                holder.title.text = showInfo.appName
            }
        }
        // The click reads the entry at the position passed to this bind, and the listener is set
        // again on each rebind of a row.
        ViewUtils.setClickListener(holder.rootView) {
            listener.onItemClick(items[position])
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder =
        ItemViewHolder(inflater.inflate(R.layout.item_share_app, parent, false))

    /**
     * Looks up the icon, title and clickable root views once, when the row is created.
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val icon: AppCompatImageView = itemView.findViewById(R.id.item_icon)
        val title: AppCompatTextView = itemView.findViewById(R.id.item_title)
        val rootView: View = itemView.findViewById(R.id.cl_root)
    }

    companion object {
        private const val FIXED_COUNT = 3
        private const val FIXED_COUNT_COMPACT = 2
    }

}
