/*
 * A RecyclerView adapter that shows MediaFileModel rows, each with a name, a date and a file-type
 * icon. setData replaces the backing list on the main thread and redraws every row. Each bind
 * reads the sort field from AppSettings to choose between the modified and created timestamps.
 * dataList, searchText, activity and scope are only other names for items, query and context, so a
 * write through either name changes the same state.
 */
package zalrorio.scan.pdf.scanner.free.logic.importfiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.ui.click.ItemClickAction
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import app.filedata.AppSettings
import app.enums.SortField
import app.task.UiTask
import app.compat.ViewUtils
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImportFileListAdapter(
    val context: BaseAppActivity,
    val listener: ItemListener,
) : RecyclerView.Adapter<ImportFileListAdapter.ItemViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * SimpleDateFormat keeps mutable state, so this one instance is used only from
     * onBindViewHolder on the main thread.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    /**
     * The only row store; getItemCount and binding read it, and setData rewrites it.
     */
    val items: MutableList<MediaFileModel> = ArrayList()
    var query: String = ""

    /** The rows, as the search screen fills them. */
    val dataList: MutableList<MediaFileModel> get() = items

    /** The search text the rows' names are marked with. */
    var searchText: String
        get() = query
        set(value) {
            // Setting the text only stores it; no row is redrawn here.
            query = value
        }

    /** The screen the list sits in. */
    val activity: BaseAppActivity get() = context

    /** The screen's scope, on which new rows are handed in. */
    val scope: CoroutineScope get() = context

    /** Replaces the rows with [files] and redraws them, on the main thread. */
    suspend fun setData(files: List<MediaFileModel>) = withContext(Dispatchers.Main) {
        // Clearing and refilling on Main keeps the RecyclerView from seeing the list change off
        // the main thread; with no diff, every row is redrawn.
        items.clear()
        items.addAll(files)
        notifyDataSetChanged()
    }
    /**
     * Computed once at construction, e.g. a 1080 px screen with 48 px of padding gives 1032f, and
     * it is not recomputed after a size change.
     */
    val availableWidth: Float =
        context.resources.displayMetrics.widthPixels.toFloat() -
            context.resources.getDimensionPixelSize(R.dimen.import_list_horizontal_padding)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val view = inflater.inflate(R.layout.item_import_file, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val files = items
        val size = files.size
        val adapterPos = position
        // The position is checked against the list size. Binding is skipped when it is outside, to
        // avoid an out-of-range read.
        if (adapterPos !in 0..<size) {
            return
        }
        val file = files[adapterPos]
        ViewUtils.setClickListener(holder.itemView, ItemClickAction(4, this, holder, file))
        val name = file.fileName
        val nView = holder.titleView
        nView.text = name
        // post queues the task on the UI thread, so it runs after this bind has set the title
        // text.
        nView.post(UiTask(4, holder, this, file))
        // Read on every bind, so a changed sort field shows at the next redraw.
        val sortField = AppSettings.provider.getInstance(context).getSortField()
        val df = dateFormat
        val dView = holder.dateView
        // Only MODIFIED_DATE selects the modified time; every other field shows the creation time.
        val date: String = if (sortField == SortField.MODIFIED_DATE) {
            val timestamp = file.modifiedTimestamp
            df.format(timestamp)
        } else {
            val timestamp = file.createTimestamp
            df.format(timestamp)
        }
        dView.text = date
        val iconView = holder.iconView
        // The checks run in this order and the first match picks the icon.
        if (file.isPdf()) {
            iconView.setImageResource(R.drawable.ic_file_type_pdf)
        } else if (file.isWord()) {
            iconView.setImageResource(R.drawable.ic_file_type_word)
        } else if (file.isSpreadsheet()) {
            iconView.setImageResource(R.drawable.ic_file_type_excel)
        } else if (file.isPresentation()) {
            iconView.setImageResource(R.drawable.ic_file_type_ppt)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The three view lookups run once per holder, not on every bind.
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val titleView: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.item_file_title)
        val dateView: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.item_file_date)
        val iconView: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.item_icon_view)
    }

    /**
     * onItemClicked forwards to onSelectionChanged, whose default does nothing, so implementers
     * must supply only the other two methods.
     */
    interface ItemListener {
        /** A click on a row opens its file; the import screen names it [onSelectionChanged]. */
        fun onItemClicked(item: MediaFileModel) = onSelectionChanged(item)

        fun onSelectionChanged(item: MediaFileModel) {}
        fun onSelectionModeChanged(isActive: Boolean)
        fun onItemsCleared()
    }
}
