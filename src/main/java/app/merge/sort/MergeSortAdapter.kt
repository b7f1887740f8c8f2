/*
 * Shows the files picked for a merge as draggable rows, followed by a single footer row after the
 * last file. Row kind comes from position alone: positions inside items are file rows, and the one
 * extra position is the footer. Binding a file row shows its loading view at once and submits a
 * thumbnail request to PdfThumbnailCache. That request's PageLoadCallback later fills in the date,
 * page count and thumbnail. The drag handle is wired to a SwitchedTouchListener built with this
 * adapter, and items is read directly on every count and bind.
 */
package app.merge.sort

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import app.anim.ClickDispatcher
import app.crop.SwitchedTouchListener
import app.pdf.thumbnail.PdfThumbnailCache
import tasks.DelayedAction
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergePDFSortActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergePDFSortActivity.MergeSortListener
import java.text.SimpleDateFormat
import java.util.Locale

class MergeSortAdapter(
    val activity: ToolsMergePDFSortActivity,
    val itemTouchHelper: ItemTouchHelper,
    val listener: MergeSortListener
) : RecyclerView.Adapter<MergeSortAdapter.BaseViewHolder>() {

    private val inflater = LayoutInflater.from(this.activity)

    /**
     * Backing list. The adapter keeps no copy of it, so row count and view types follow whatever
     * this list holds.
     */
    var items = arrayListOf<MediaFileModel>()

    /**
     * Shared with PageLoadCallback, which uses it to format each file's modified timestamp as
     * year/month/day text.
     */
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    override fun getItemCount(): Int {
        // There is one extra slot for the footer: three files give four rows, with position 3 as
        // the footer.
        return this.items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position < items.size -> 0
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is FooterViewHolder) {
            holder.itemView.setOnClickListener(ClickDispatcher(this, 18))
        } else if (holder is ItemViewHolder) {
            // View type 0 guarantees this index is below items.size.
            val item = this.items[holder.bindingAdapterPosition]

            val titleText = holder.titleText
            val removeButton = holder.removeButton

            titleText.post(DelayedAction(8, holder, item, this))

            holder.loadingView.isVisible = true

            removeButton.isVisible = true

            // The result arrives through PageLoadCallback, which hides the loading view shown
            // above.
            PdfThumbnailCache.PROVIDER
                .getInstance(activity)
                .submitTask(activity, item, holder.bindingAdapterPosition, PageLoadCallback(this, holder, item), false)

            val dragHandle = holder.dragHandle

            dragHandle.setOnTouchListener(SwitchedTouchListener(1, this, holder))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            0 -> {
                ItemViewHolder(this.inflater.inflate(R.layout.my_tools_component_file_select_view_merge_sort, parent, false))
            }
            1 -> {
                FooterViewHolder(this.inflater.inflate(R.layout.my_tools_component_actions_tools_merge_sort, parent, false))
            }
            else -> {
                // Unknown view types fall back to the file row layout.
                ItemViewHolder(this.inflater.inflate(R.layout.my_tools_component_file_select_view_merge_sort, parent, false))
            }
        }
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class FooterViewHolder(itemView: View) : BaseViewHolder(itemView)
    /**
     * Finds its child views once at construction. PageLoadCallback later writes to dateText,
     * loadingView, spinner and thumbnail.
     */
    class ItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val dateText: AppCompatTextView = this.itemView.findViewById(R.id.merge_file_item_date_text)
        val dragHandle: View = this.itemView.findViewById(R.id.merge_file_item_drag_handle)
        val loadingView: View = this.itemView.findViewById(R.id.merge_file_item_loading_text)
        val removeButton: View = itemView.findViewById(R.id.merge_file_item_remove_button)
        val spinner: View = this.itemView.findViewById(R.id.merge_file_item_error_view)
        val thumbnail: AppCompatImageView = this.itemView.findViewById(R.id.merge_file_item_thumbnail_view)
        val titleText: AppCompatTextView = this.itemView.findViewById(R.id.merge_file_item_title_text)
    }
}
