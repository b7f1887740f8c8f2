/*
 * Shows a searchable list of PDF files that can be picked for merging, and keeps the picked files
 * in selectedFiles across refreshes. setNewData first drops picked files that are gone from
 * allFiles. On the IO dispatcher it then filters by name prefix and can move picked files to the
 * end. Back on the main thread it swaps in the new rows, either wholesale or through DiffUtil.
 * Each bound row asks PdfThumbnailCache for a thumbnail, and its ProgressCallback later writes
 * page count, date and image into that holder. Recycling a row cancels that request.
 * SelectionCheckJob and ProgressCallback read this adapter's selectedFiles, context and
 * dateFormat.
 */
package app.merge.sort

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.compat.ViewUtils
import app.dialog2.BaseActivity
import app.pdf.thumbnail.PdfThumbnailCache
import app.tools.click.FileItemModel
import app.tools.click.FileListAdapter
import app.tools.click.ItemDiffCallback
import app.ui.click.ItemClickAction
import files.media.MediaFileModel
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.highlightText
import zalrorio.scan.pdf.scanner.free.utils.normalize
import app.bridge2.ErrorLogger
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment

class MergeFileAdapter(
    val context: BaseActivity,
    val selectionListener: () -> Unit,
    val emptyStateListener: BaseToolsPDFFilesFragment,
) : FileListAdapter<FileItemModel>(emptyStateListener) {

    /**
     * Created once from the activity and reused for every row in onCreateViewHolder.
     */
    private val inflater = LayoutInflater.from(context)
    /**
     * Keeps files in the order they were picked; membership is tested with contains, so
     * MediaFileModel equality decides what counts as the same file.
     */
    val selectedFiles = ArrayList<MediaFileModel>()
    /**
     * Also read by ProgressCallback to print each file's modified timestamp as year/month/day.
     */
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())


    override fun getItemCount(): Int {
        return items.size
    }

    override fun setNewData(refresh: Boolean, onComplete: () -> Unit) {
        // The earlier pass is cancelled, so it stops at its next withContext instead of publishing
        // older results over this one.
        job?.cancel()
        if (selectedFiles.isNotEmpty()) {
            // Compacts selectedFiles in place, keeping order. Example: selected [A,B,C] with B
            // missing from allFiles writes A at 0 and C at 1, so writeIndex ends at 2.
            val allSet = allFiles.toHashSet()
            var writeIndex = 0
            for (readIndex in selectedFiles.indices) {
                val selectedItem = selectedFiles[readIndex]
                if (allSet.contains(selectedItem)) {
                    if (writeIndex != readIndex) {
                        selectedFiles[writeIndex] = selectedItem
                    }
                    writeIndex++
                }
            }
            // Trailing entries are removed from the end downward, so no shifting happens, and the
            // listener fires only when something was actually dropped.
            if (writeIndex < selectedFiles.size) {
                for (removeIndex in selectedFiles.lastIndex downTo writeIndex) {
                    selectedFiles.removeAt(removeIndex)
                }
                selectionListener()
            }
        }
        // Copy taken on the calling thread, so the IO filter reads a stable selection.
        val selectedSnapshot = ArrayList(selectedFiles)
        job = context.launch(Dispatchers.IO) {
            // Matching is a case-insensitive prefix test on the normalized file name; an empty
            // query keeps every file.
            var filtered: List<MediaFileModel> = ArrayList(allFiles).filter {
                it.fileName.normalize().startsWith(query, true)
            }
            // Picked files still in allFiles are appended after the unpicked matches, even when
            // they don't match the query. Example: query "b" with A picked turns [B1,B2] into
            // [B1,B2,A].
            if (selectedSnapshot.isNotEmpty() && (refresh || query.isNotEmpty())) {
                val selectedAll = selectedSnapshot.toHashSet()
                val sourceSelectedItems = allFiles.filter { selectedAll.contains(it) }
                if (sourceSelectedItems.isNotEmpty()) {
                    val filteredNonSelected = filtered.filter { !selectedAll.contains(it) }
                    filtered = filteredNonSelected + sourceSelectedItems
                }
            }
            withContext(Dispatchers.Main) {
                // The empty state is updated before the rows change.
                emptyStateListener.updateEmptyState(filtered.isNotEmpty())
            }
            val newItems = filtered.map { FileItemModel(it, query) }
            val oldItems = ArrayList(items)
            // A full reset is used when there are no old rows or the count changes by more than
            // 20; for example, going from 30 rows to 5 gives 25, which takes this branch.
            if (oldItems.size == 0 || abs(filtered.size - oldItems.size) > 20) {
                withContext(Dispatchers.Main) {
                    items.clear()
                    items.addAll(newItems)
                    notifyDataSetChanged()
                    if (refresh) onComplete()
                }
            } else {
                // This is true only when the first row now holds a different file; together with
                // refresh it decides whether onComplete runs.
                val shouldScroll = oldItems.isNotEmpty() &&
                        filtered.isNotEmpty() &&
                        oldItems[0].model != filtered[0]
                val diffCallback = ItemDiffCallback(oldItems, newItems)
                // The diff is computed off the main thread against a copy of the old rows; items
                // is replaced and the updates are dispatched together on the main thread, so the
                // contents match the notifications.
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                withContext(Dispatchers.Main) {
                    items.clear()
                    items.addAll(newItems)
                    diffResult.dispatchUpdatesTo(this@MergeFileAdapter)
                    if (shouldScroll || refresh) onComplete()
                }
            }
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as FileViewHolder
        val currentItems = items
        val itemModel: MediaFileModel
        try {
            // The row comes from bindingAdapterPosition, not from the position argument; a failed
            // lookup, such as on NO_POSITION, is logged and the row is left unbound.
            itemModel = currentItems[vh.bindingAdapterPosition].model
        } catch (e: Exception) {
            ErrorLogger.log("tspaopf", e)
            return
        }
        // The width may still be 0 before layout, so the highlight is applied again after the view
        // has been laid out.
        highlightText(itemModel.fileName, vh.nameView, query, vh.nameView.width.toFloat(), context)
        vh.nameView.post {
            highlightText(itemModel.fileName, vh.nameView, query, vh.nameView.width.toFloat(), context)
        }
        vh.placeholderView.setVisibility(View.VISIBLE)
        vh.deleteView.setVisibility(View.VISIBLE)
        // The last row hides its drag handle.
        val isFooter = vh.bindingAdapterPosition == currentItems.size - 1
        val dragHandleVisibility = if (isFooter) View.GONE else View.VISIBLE
        vh.dragHandle.setVisibility(dragHandleVisibility)
        // The request is keyed by position and file; its ProgressCallback fills this holder when
        // the cache reports back.
        PdfThumbnailCache.PROVIDER.getInstance(context).submitTask(
            context, itemModel, vh.bindingAdapterPosition,
            ProgressCallback(itemModel, this, vh), false
        )
        val selected = selectedFiles.contains(itemModel)
        vh.selectedCheck.setSelected(selected)
        //用户点击事件
        ViewUtils.setClickAction(vh.itemView, ItemClickAction(
            5, this, itemModel, vh))
        try {
            // The background depends on the row's place: a single row, the first row, the last
            // row, or any row in between.
            val background = when {
                currentItems.size == 1 -> R.drawable.drewable_first_last_over
                vh.adapterPosition == 0 -> R.drawable.ic_css_task_head_over
                vh.adapterPosition == currentItems.size - 1 -> R.drawable.drewable_last_task_over
                else -> R.drawable.ic_css_task_over
            }
            vh.itemView.setBackgroundResource(background)
        } catch (e: Exception) {
            ErrorLogger.log("tshjadf", e)
        }
    }

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnailView: AppCompatImageView = itemView.findViewById(R.id.page_thumbnail)
        val loadingView: View = itemView.findViewById(R.id.go)
        val placeholderView: View = itemView.findViewById(R.id.placeholder)
        val deleteView: View = itemView.findViewById(R.id.delete_file)
        val nameView: AppCompatTextView = itemView.findViewById(R.id.page_title)
        val pagesView: AppCompatTextView = itemView.findViewById(R.id.page_subtitle)
        val selectedCheck = itemView.findViewById<View>(R.id.check)
        val dragHandle: View = itemView.findViewById(R.id.drag)
        val iconView: AppCompatImageView = itemView.findViewById(R.id.iv_file_icon)
        val infoView: AppCompatTextView = itemView.findViewById(R.id.tv_second_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.sp_list_item_merge_sort, parent, false)
        return FileViewHolder(v)
    }


    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val vh = holder as FileViewHolder
        super.onViewRecycled(vh)
        // Only in-range positions cancel, because a holder without a position has no request to
        // match.
        val pos = vh.adapterPosition
        if (pos >= 0 && pos < items.size) {
            PdfThumbnailCache.PROVIDER.getInstance(context).cancelTask(pos, items[pos].model)
        }
    }



    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val vh = holder as FileViewHolder
        // With no payload, the super call falls through to the full two-argument bind; otherwise
        // only the check state and the name highlight are refreshed.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(vh, position, payloads)
        } else {
            val item = items[vh.adapterPosition].model
            val selected = selectedFiles.contains(item)
            vh.selectedCheck.setSelected(selected)
            vh.nameView.post {
                highlightText(item.fileName, vh.nameView, query, vh.nameView.width.toFloat(), context)
            }
        }
    }


}
