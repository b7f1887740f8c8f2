/*
 * Binds documents into selectable list rows for choosing what to merge. Each row shows the page
 * count and creation date, the name highlighted against the current query, a thumbnail, and a
 * selection indicator driven by membership in selectedItems. Row backgrounds depend on position,
 * so the rows read as one rounded block. onItemsChanged reorders an incoming list so that selected
 * documents lead. The payload form of onBindViewHolder refreshes only the selection indicator and
 * leaves the rest of the row as it was bound.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge

import app.tools.click.BaseRecyclerAdapter
import app.ai.file.AiFileUtilKt
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.compat.ViewUtils
import ai.folder.AiDocument
import office.layout.LayoutHelper
import app.files.adapter.FileItemClickListener
import app.bridge2.ErrorLogger as CrashLogger
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatPageCount
import zalrorio.scan.pdf.scanner.free.utils.setHighlightedText
import app.zenmerex.BitmapSetRunnable
import java.util.ArrayList

class FileListAdapter(
    private val context: FragmentActivity,
    private val sourceList: ArrayList<AiDocument>,
    val callback: ItemChangeListener,
    listener: PdfMergeSelectionFragment,
) : BaseRecyclerAdapter<AiDocument>(sourceList, listener) {
    /**
     * Selection is tested with `in`, so membership follows AiDocument equality and costs a linear
     * scan for each bound row.
     */
    val selectedItems = ArrayList<AiDocument>()
    private val inflater = LayoutInflater.from(context)

    interface ItemChangeListener {
        fun onItemsChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Moves selected documents to the front: they are taken in sourceList order, followed by the
     * list's unselected ones in their existing order. Nothing changes when nothing is selected or
     * when no selected document is in sourceList. Example: sourceList [A, B, C, D], selection {C,
     * A} and list [D, C, B, A] give [A, C, D, B].
     */
    override fun onItemsChanged(list: ArrayList<AiDocument>) {
        if (selectedItems.isEmpty()) return
        val selectedSet = selectedItems.toHashSet()
        val updatedSelected = sourceList.filter { it in selectedSet }
        if (updatedSelected.isEmpty()) return
        val unselected = list.filterNot { it in selectedSet }
        list.clear()
        list.addAll(updatedSelected)
        list.addAll(unselected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_file, parent, false)
        return FileViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as FileViewHolder
        val data = items[holder.adapterPosition]
        val fileSize = data.pages.size
        val ctx = context
        val name = formatPageCount(fileSize, ctx) + " · " + LayoutHelper.formatDate(data.createTime)
        holder.sizeText.text = name
        setHighlightedText(data.displayName, holder.titleText, query, holder.titleText.width, ctx)
        holder.titleText.post(BitmapSetRunnable(11, data, holder, this))
        // The divider is hidden only under the last row.
        holder.separator.isVisible = holder.adapterPosition != items.size - 1

        val isSelected = data in selectedItems
        holder.selectionIndicator.setSelected(isSelected)

        ViewUtils.setOnClick(holder.itemView, FileItemClickListener(this, data, holder, 1))

        // A single item gets all corners. Otherwise the first row is rounded on top, the last at
        // the bottom and the rest are square; with three rows that is top, none, bottom. The
        // single-item check comes first because position 0 would otherwise match the top case. A
        // failure is logged and the row keeps its previous background.
        try {
            holder.itemView.setBackgroundResource(
                if (items.size == 1) R.drawable.bg_item_corner_all
                else when (holder.adapterPosition) {
                    0 -> R.drawable.bg_item_corner_top
                    items.size - 1 -> R.drawable.bg_item_corner_bottom
                    else -> R.drawable.bg_item_no_corner
                },
            )
        } catch (e: Exception) {
            CrashLogger.log("tshjadf", e)
        }
        AiFileUtilKt.loadThumbnail(holder.thumbnail, ctx, data)

        // Shown when any page carries recognised (OCR) text.
        holder.warningIcon.visibility =
            if (data.pages.any { it.ocrResult?.detectText != null }) View.VISIBLE else View.GONE
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>,
    ) {
        val holder = holder as FileViewHolder
        // With no payloads the superclass bind runs. Any payload, whatever its content, only
        // re-syncs the selection indicator.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val data = items[holder.adapterPosition]
            val isSelected = data in selectedItems
            holder.selectionIndicator.setSelected(isSelected)
        }
    }

    /**
     * Looks up the row's views once per inflated layout so that every bind reuses them.
     */
    class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: AppCompatImageView = view.findViewById(R.id.iv_small_image)
        val container: View = view.findViewById(R.id.cl_container)
        val titleText: AppCompatTextView = view.findViewById(R.id.tv_title)
        val sizeText: AppCompatTextView = view.findViewById(R.id.tv_size)
        val selectionIndicator: View = view.findViewById(R.id.rb_selectable)
        val separator: View = view.findViewById(R.id.view_v)
        val warningIcon: AppCompatImageView = view.findViewById(R.id.iv_warning)
        val secondTitleText: AppCompatTextView = view.findViewById(R.id.tv_second_title)
    }
}
