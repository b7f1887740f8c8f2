package zalrorio.scan.pdf.scanner.free.main.tools.word2pdf

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.home.TaskRunnable
import app.tools.click.FileItemModel
import app.tools.click.FileListAdapter
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.cleanName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The rows of the Word pickers: the files of allFiles whose name holds the query, each with its
 * fitted title ([host] lines at most) and date; a tap hands the file to the page's listener.
 */
class Word2PdfAdapter(
    val extra: Context,
    private val fragment: ToolsWordSelectFragment
) : FileListAdapter<FileItemModel>(fragment), Word2PdfFileAdapter {

    /** The most lines a title is fitted to. */
    val host: Int = 1

    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    /** A tapped file goes to the page's listener. */
    override val clickListener = Word2PdfFileAdapter.FileClickListener { position, file ->
        fragment.itemActionListener?.onItemAction(position, file)
    }

    inner class Word2PdfHolder(view: View) : Word2PdfFileAdapter.FileHolder(view) {
        val titleText: AppCompatTextView = view.findViewById(R.id.tvFileName)
        val dateText: AppCompatTextView = view.findViewById(R.id.tvDate)
    }

    override fun setNewData(refresh: Boolean, onComplete: () -> Unit) {
        val firstBefore = items.firstOrNull()?.file
        items.clear()
        allFiles.filter { it.fileName.cleanName.contains(query, true) }
            .mapTo(items) { FileItemModel(it, query) }
        fragment.updateEmptyState(items.isNotEmpty())
        notifyDataSetChanged()
        if (refresh || firstBefore != items.firstOrNull()?.file) onComplete()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Word2PdfHolder(LayoutInflater.from(extra).inflate(R.layout.item_file, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder as Word2PdfHolder
        val file = items.getOrNull(position)?.file ?: return
        // The title is fitted once the row has its width.
        row.titleText.post(TaskRunnable(9, file, row, this))
        row.dateText.text = dateFormat.format(Date(file.modifiedTimestamp))
        row.itemView.setOnClickListener {
            clickListener.onFileClicked(row.adapterPosition, file)
        }
    }
}
