package zalrorio.scan.pdf.scanner.free.main.tools.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.BaseActivity
import app.presenter.ProgressViewHolder
import app.presenter.ShareProgressBinder
import app.task.DeferredTask
import app.tools.click.FileItemModel
import app.tools.click.FileListAdapter
import app.pdf.thumbnail.PdfThumbnailCache
import files.media.MediaFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment
import zalrorio.scan.pdf.scanner.free.utils.cleanName
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Lists the PDFs of the share tool: each row shows the file's name (fitted to [query]), its pages
 * and date from the thumbnail cache, and a tap checks or unchecks it in [checkedFiles]; the
 * [selectionListener] hears of each change.
 */
class ToolsSharePDFFileAdapter(
    val context: BaseActivity,
    private val fragment: BaseToolsPDFFilesFragment,
    val selectionListener: OnSelectionChangedListener?
) : FileListAdapter<ProgressViewHolder>(fragment) {

    /** The host of the share list, told when the checked files change. */
    fun interface OnSelectionChangedListener {
        fun onSelectionChanged()
    }

    /** The checked files, in the order they were checked. */
    val checkedFiles = ArrayList<MediaFileModel>()

    /** The checked files that the search still lists, in the order they were checked. */
    fun getSelectedFilteredItems(): ArrayList<MediaFileModel> {
        val shown = items.map { it.file }.toHashSet()
        return ArrayList(checkedFiles.filter { it in shown })
    }
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int = items.size

    override fun setNewData(refresh: Boolean, onComplete: () -> Unit) {
        // A newer pass replaces an older one, so a slow filter cannot overwrite a newer result.
        job?.cancel()
        job = context.launch(Dispatchers.IO) {
            val matched = ArrayList(allFiles).filter { it.fileName.cleanName.contains(query, true) }
            val rows = matched.map { FileItemModel(it, query) }
            withContext(Dispatchers.Main) {
                fragment.updateEmptyState(rows.isNotEmpty())
                val firstChanged = items.firstOrNull()?.file != matched.firstOrNull()
                cancelPending()
                items.clear()
                items.addAll(rows)
                // A checked file that is gone from the list stays unchecked from now on.
                if (checkedFiles.retainAll(allFiles.toSet())) selectionListener?.onSelectionChanged()
                notifyDataSetChanged()
                if (firstChanged || refresh) onComplete()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ProgressViewHolder(inflater.inflate(R.layout.item_share_pdf_file, parent, false))

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ProgressViewHolder
        val file = items.getOrNull(holder.adapterPosition)?.file ?: return
        holder.nameText.post(DeferredTask(12, file, holder, this))
        holder.progressBar.visibility = View.VISIBLE
        holder.divider.visibility = if (position == items.size - 1) View.GONE else View.VISIBLE
        holder.itemView.isSelected = file in checkedFiles
        PdfThumbnailCache.PROVIDER.getInstance(context)
            .submitTask(context, file, position, ShareProgressBinder(file, holder, this), false)
        holder.itemView.setOnClickListener {
            if (!checkedFiles.remove(file)) checkedFiles.add(file)
            holder.itemView.isSelected = file in checkedFiles
            selectionListener?.onSelectionChanged()
        }
    }

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        super.onViewRecycled(viewHolder)
        val pos = viewHolder.adapterPosition
        if (pos in 0 until items.size) {
            PdfThumbnailCache.PROVIDER.getInstance(context).cancelTask(pos, items[pos].file)
        }
    }
}
