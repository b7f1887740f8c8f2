/*
 * Drives the RecyclerView of the PDF picker. setNewData filters allFiles by query on an IO
 * coroutine, then swaps the items list on the main thread, using DiffUtil for small changes and a
 * full refresh otherwise. Each bind posts a DeferredTask and submits a thumbnail request keyed by
 * position, whose ThumbnailLoadCallback fills the row later. It also sets a background shaped by
 * the row's place in the list. Recycling a row cancels its request, and binds that carry payloads
 * only post a DelayedAction.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img

import tasks.DelayedAction
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.BaseActivity
import app.tools.click.FileItemModel
import app.tools.click.FileListAdapter
import app.tools.click.ItemDiffCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import progress.PdfItemClickListener
import app.bridge2.ErrorLogger
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.cleanName
import app.files.adapter.DeferredTask
import app.pdf.thumbnail.PdfThumbnailCache
import views.click
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

/**
 * Lists the files in allFiles whose cleaned name contains query, wrapped as FileItemModel.
 * Thumbnails and page counts load per bound position.
 */
class ToolsPDFSelectAdapter(
    val context: BaseActivity,
    val emptyStateCallback: (Boolean) -> Unit,
    val fragment: ToolsPDFSelectFragment
) : FileListAdapter<FileItemModel>(fragment) {


    fun interface OnItemActionListener {
        fun onItemAction(position: Int, item: MediaFileModel)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Shared with ThumbnailLoadCallback, which formats each row's date through it as year, month
     * and day only.
     */
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())


    inner class FileViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        val thumbnail: AppCompatImageView = view.findViewById(R.id.thumbnail)
        val statusIcon: View = view.findViewById(R.id.iv_locked)
        val progressView: View = view.findViewById(R.id.inclLoadIcon)
        val menuButton: View = view.findViewById(R.id.iv_menu)
        val nameText: AppCompatTextView = view.findViewById(R.id.tvFileName)
        val dateText: AppCompatTextView = view.findViewById(R.id.tvDate)
        val checkView: View = view.findViewById(R.id.checkBox)
        val dividerView: View = view.findViewById(R.id.view_divider)
    }

    override fun getItemCount(): Int {
        return items.size
    }


    override fun setNewData(isSearching: Boolean, callback: () -> Unit) {
        // Cancelling the previous job keeps an older filter that is still running from going on to
        // replace items after a newer call.
        job?.cancel()
        job = context.launch(Dispatchers.IO) {
            val newData: ArrayList<MediaFileModel> = ArrayList()
            // Snapshot allFiles, because filtering runs on the IO thread while the main thread may
            // change the list.
            val oldDataSource = ArrayList(allFiles)
            oldDataSource.forEach {
                // Matching is a case-insensitive substring test on the cleaned name, so an empty
                // query keeps every file.
                if (it.fileName.cleanName.contains(query, true)) {
                    newData.add(it)
                }
            }
            withContext(Dispatchers.Main) {
                fragment.updateEmptyState(newData.isNotEmpty())
            }
            val orderedNewData = newData.map { FileItemModel(it, query) }
            val oldData = ArrayList(items)

            val isShouldAnim: Boolean

            // Animation is skipped when the list was empty or the size changes by more than 20.
            // Going from 10 to 35 rows (difference 25) uses notifyDataSetChanged, while going from
            // 10 to 25 (difference 15) goes through DiffUtil.
            if (oldData.size == 0 || abs(newData.size - oldData.size) > 20) {
                isShouldAnim = false
            } else {
                isShouldAnim = true
            }

            if (isShouldAnim) {
                var isSelectedUpScrollTopLoading = false
                if (oldData.isNotEmpty() && newData.isNotEmpty()) {
                    // Compares the first model of the old list with the first filtered file. A
                    // different head, or a search in progress, makes the callback run after the
                    // update.
                    if (oldData[0].file != newData[0]) {
                        isSelectedUpScrollTopLoading = true
                    }
                }

                val diffCallBack = ItemDiffCallback(oldData, orderedNewData)
                // The diff is computed off the main thread against snapshots. items is replaced
                // only inside the main-thread block, just before dispatchUpdatesTo, so the list
                // and the notified changes stay in step.
                val diffResult = DiffUtil.calculateDiff(diffCallBack)

                withContext(Dispatchers.Main) {
                    cancelPending()
                    items.clear()
                    items.addAll(orderedNewData)
                    diffResult.dispatchUpdatesTo(this@ToolsPDFSelectAdapter)
                    if (isSelectedUpScrollTopLoading || isSearching) {
                        callback.invoke()
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    cancelPending()
                    items.clear()
                    items.addAll(orderedNewData)
                    notifyDataSetChanged()
                }
            }

        }

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as FileViewHolder
        // Reads adapterPosition rather than position and returns early when it is out of range,
        // such as -1 for a holder with no position.
        val item = items.getOrNull(itemHolder.adapterPosition)?.file ?: return
        val deferredTask = DeferredTask(item, itemHolder, this, 6)
        itemHolder.nameText.post(deferredTask)
        // Stays visible until ThumbnailLoadCallback hides it for status -1 or 1.
        itemHolder.progressView.visibility = View.VISIBLE
        itemHolder.dividerView.visibility =
            if (itemHolder.adapterPosition == items.size - 1) View.GONE else View.VISIBLE
        itemHolder.menuButton.visibility = View.VISIBLE
        // The request carries the adapter position, the same key onViewRecycled uses to cancel it.
        PdfThumbnailCache.PROVIDER.getInstance(context).submitTask(
            context, item, itemHolder.adapterPosition,
            ThumbnailLoadCallback(item, itemHolder, this),
            false
        )
        itemHolder.itemView.click(

            PdfItemClickListener(item, itemHolder, this)
        )
        try {
            // A single row gets the full selector. Otherwise the first row takes the top shape,
            // the last the bottom shape and the rest the center shape, so rows 0, 1 and 2 of three
            // get top, center and bottom.
            val res = if (items.size == 1) {
                R.drawable.ic_main_doc_bg_selector
            } else if (itemHolder.adapterPosition == 0) {
                R.drawable.ic_main_doc_bg_top_select
            } else if (itemHolder.adapterPosition == items.size - 1) {
                R.drawable.ic_main_doc_bg_bottom_select
            } else {
                R.drawable.ic_main_doc_bg_center_selector
            }
            itemHolder.itemView.setBackgroundResource(res)

        } catch (e: Exception) {
            ErrorLogger.log("tshjadf", e)

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FileViewHolder(
            inflater.inflate(
                R.layout.item_file,
                parent,
                false
            )
        )
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val itemViewHolder = holder as FileViewHolder
        super.onViewRecycled(itemViewHolder)
        val position = itemViewHolder.adapterPosition
        // Cancels the thumbnail request for this position only while it still lies inside items.
        if (position in 0 until items.size) {
            PdfThumbnailCache.PROVIDER.getInstance(context).cancelTask(position, items[position].file)
        }
    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val holder = holder as FileViewHolder
        Log.e(
            "ToolsPDFSelectAdapter",
            "onBindViewHolder: payloads = $payloads"
        )
        // A non-empty payload list posts a DelayedAction for the current file and skips the full
        // bind, so no new thumbnail request is submitted. Empty payloads go to the superclass.
        if (payloads.isNotEmpty()) {
            val itemCount = items.size
            if (holder.adapterPosition >= 0 && holder.adapterPosition < itemCount) {
                val item = items[holder.adapterPosition].file
                val delayedAction = DelayedAction(10, item, holder, this)
                holder.nameText.post(delayedAction)
            }
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }


}
