/*
 * Shows the PDF files for compression as rows, each with a thumbnail, a name and a selection mark.
 * setNewData filters the shared file list by the search query on an IO coroutine. It then swaps
 * the rows in on the main thread, either through a DiffUtil diff or a full reset. Selection lives
 * in selectedItems, which the owning fragment fills and saves; rows read it when bound, and
 * removeMissingFiles prunes it. Full binds set up the whole row, while binds with a payload only
 * refresh the thumbnail, the selection mark and the name.
 */
package app.action

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.BaseActivity
import app.bridge2.ErrorLogger
import app.action.CompressPdfFragment.CompressActionHelper
import app.tools.click.FileItemModel
import app.tools.click.FileListAdapter
import app.tools.click.ItemDiffCallback
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.utils.displayName
import app.zenmerex.BitmapSetRunnable
import app.presenter.ProgressViewHolder
import app.task.DeferredTask
import app.pdf.thumbnail.PdfThumbnailCache
import app.compat.ViewUtils
import zalrorio.scan.pdf.scanner.free.R

class CompressFileAdapter(
    val activity: BaseActivity,
    val listener: CompressActionHelper,
    val fragment: CompressPdfFragment
) : FileListAdapter<RecyclerView.ViewHolder>(fragment) {

    /**
     * Files the user has chosen; a selection lasts only while the file on disk keeps the size
     * recorded in originFileSize (see removeMissingFiles).
     */
    val selectedItems = ArrayList<PdfCompressModel>()
    val pendingItems = ArrayList<PdfCompressModel>()
    val inflater: LayoutInflater = LayoutInflater.from(activity)
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    /** The screen the rows draw in; the row binders fit names to it. */
    val context: Context get() = activity

    init {
        Handler(Looper.getMainLooper())
    }

    override fun getItemCount() = items.size

    /**
     * Cancels any earlier filter run first, so only the latest query writes to items. The old list
     * is diffed only when it is non-empty and the sizes differ by at most 20: with 50 rows, 65
     * results take the diff path and 80 take a full reset. onComplete is called only on the diff
     * path, and only when the first file changed or force is set.
     */
    override fun setNewData(force: Boolean, onComplete: () -> Unit) {
        job?.cancel(null)
        job = activity.launch(Dispatchers.IO) {
            val filteredList = ArrayList<MediaFileModel>()
            // Iterates over a snapshot because allFiles may change on the main thread while
            // this runs on IO. The query match ignores case.
            for (file in ArrayList(allFiles)) {
                val baseName = displayName(file.fileName)
                if (baseName.contains(query, true)) {
                    filteredList.add(file)
                }
            }
            // Reports whether any file matched, before the rows themselves are replaced.
            withContext(Dispatchers.Main) {
                fragment.updateEmptyState(filteredList.isNotEmpty())
            }
            val copy = ArrayList(filteredList)
            val newItems = ArrayList<FileItemModel>(copy.size)
            for (file in copy) {
                newItems.add(FileItemModel(file, query))
            }
            val oldItems = ArrayList(items)
            // Only diff against a non-empty list when the size changed by at most 20 items
            if (oldItems.size != 0 && Math.abs(filteredList.size - oldItems.size) <= 20) {
                var shouldRefresh = false
                // A different first file means the top of the list moved, which lets onComplete
                // run without force.
                if (oldItems.isNotEmpty() &&
                    filteredList.isNotEmpty() && oldItems[0].file != filteredList[0]
                ) {
                    shouldRefresh = true
                }
                val diff = DiffUtil.calculateDiff(ItemDiffCallback(oldItems, newItems))
                withContext(Dispatchers.Main) {
                    cancelPending()
                    items.clear()
                    items.addAll(newItems)
                    removeMissingFiles()
                    listener.refreshActivityUi()
                    diff.dispatchUpdatesTo(this@CompressFileAdapter)
                    if (shouldRefresh || force) {
                        onComplete()
                    }
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                cancelPending()
                items.clear()
                items.addAll(newItems)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows the row as selected through the divider's selected state, which is true when
     * selectedItems holds a model equal to file.
     */
    fun updateSelection(holder: ProgressViewHolder, file: PdfCompressModel?) {
        val isSelected = selectedItems.contains(file)
        holder.divider.isSelected = isSelected
    }

    /**
     * Drops selections whose file no longer has the recorded size. A missing file reports length
     * 0, so a selection recorded at 120000 bytes is dropped once the file is deleted.
     */
    fun removeMissingFiles() {
        with(selectedItems) {
            retainAll { File(it.originPath).length() == it.originFileSize }
        }
    }

    /**
     * Full bind. It uses the holder's adapter position instead of position, and stops with a log
     * entry if that index no longer exists in items.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ProgressViewHolder
        val rawPosition = holder.adapterPosition
        val mediaFile: MediaFileModel
        try {
            mediaFile = items[rawPosition].file
        } catch (e: Exception) {
            ErrorLogger.log("tspaopf", e)
            return
        }
        holder.nameText.post(DeferredTask(7, mediaFile, holder, this))
        holder.checkIcon.visibility = View.VISIBLE
        holder.badge.visibility = View.VISIBLE
        holder.sizeText.visibility = View.GONE
        holder.actionButton.visibility =
            if (rawPosition != items.size - 1) View.VISIBLE else View.GONE

        // Queues the thumbnail load for this row; the last argument is false here and true in the
        // payload bind.
        PdfThumbnailCache.PROVIDER.getInstance(activity).submitTask(
            activity, mediaFile, rawPosition,
            CompressThumbnailCallback(rawPosition, mediaFile, this, holder), false
        )

        updateSelection(holder, DocumentView.toCompressModel(mediaFile))

        ViewUtils.setOnClick(
            holder.itemView,
            CompressClickListener(rawPosition, mediaFile, this, holder)
        )

        try {
            // Picks the row shape by place: with 3 rows, index 0 gets the first background, 1 the
            // middle and 2 the last; a lone row gets the single one.
            val backgroundRes = when {
                items.size == 1 -> R.drawable.bg_compress_item_single
                rawPosition == 0 -> R.drawable.bg_compress_item_first
                rawPosition == items.size - 1 -> R.drawable.bg_compress_item_last
                else -> R.drawable.bg_compress_item_middle
            }
            holder.itemView.setBackgroundResource(backgroundRes)
        } catch (e: Exception) {
            ErrorLogger.log("tshjadf", e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_compress_file, parent, false)
        return ProgressViewHolder(view)
    }

    /**
     * Cancels the pending thumbnail task for the row being recycled; adapterPosition can be -1 or
     * stale here, hence the range check.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        val holder = viewHolder as ProgressViewHolder
        super.onViewRecycled(holder)
        val pos = holder.adapterPosition
        if (pos >= 0 && pos < items.size) {
            PdfThumbnailCache.PROVIDER.getInstance(activity)
                .cancelTask(pos, items[pos].file)
        }
    }

    /**
     * Partial bind, reached by the payload notifications from the fragment. With no payloads, the
     * base call ends in the full bind above; otherwise only the thumbnail, selection mark and name
     * are refreshed.
     */
    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val holder = viewHolder as ProgressViewHolder
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        val size = items.size
        val currentPos = holder.adapterPosition
        if (currentPos < 0 || currentPos >= size) {
            return
        }

        val rawPosition = holder.adapterPosition
        val mediaFile = try {
            items[rawPosition].file
        } catch (e: Exception) {
            ErrorLogger.log("tspaopf", e)
            return
        }
        PdfThumbnailCache.PROVIDER.getInstance(activity).submitTask(
            activity, mediaFile, rawPosition,
            CompressThumbnailCallback(rawPosition, mediaFile, this, holder), true
        )

        updateSelection(holder, DocumentView.toCompressModel(mediaFile))
        holder.nameText.post(BitmapSetRunnable(7, mediaFile, holder, this))
    }
}
