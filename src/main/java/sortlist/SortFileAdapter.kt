/*
 * Lists a document's pages as numbered thumbnails for a sorting screen. Each SortFileItem carries
 * an optional AiFile and a view type, but every row uses the same file layout. The ascending flag,
 * fixed at construction, decides whether numbers count up from the top or down from the bottom.
 * The row layout's check, menu and delete icons are hidden on every bind.
 */
package sortlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.ai.file.loadAiFileImage
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.operate.SortFileActivity

class SortFileAdapter(
    val activity: SortFileActivity,
    val ascending: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is a val, so it is filled and reordered in place, and changes reach the screen only
     * through the caller's notify calls.
     */
    val items = ArrayList<SortFileItem>()

    val inflater: LayoutInflater = LayoutInflater.from(activity)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type comes only from the item; onCreateViewHolder ignores it.
        return items[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FileViewHolder(
            inflater.inflate(
                R.layout.view_doc_files_item,
                parent,
                false,
            ),
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val size = items.size
        // Skips holders whose adapterPosition is -1 or beyond the list, so a stale bind does
        // nothing.
        if (holder.adapterPosition < 0 || holder.adapterPosition >= size) {
            return
        }

        val item = items[holder.adapterPosition]

        when (holder) {
            is FileViewHolder -> {
                val aiFile = item.file
                if (aiFile != null) {
                    // Numbering counts from the end when the order is descending.
                    val pageNum = if (ascending) {
                        holder.adapterPosition + 1
                    } else {
                        // Example: with 12 pages, descending numbering gives 12 for position 0 and
                        // 1 for position 11, while ascending gives 1 and 12.
                        items.size - holder.adapterPosition
                    }
                    // Pads one-digit numbers: 7 shows as "07" and 12 as "12", and numbers from 100
                    // up keep all their digits.
                    holder.pageNumber.text = if (pageNum < 10) "0$pageNum" else "$pageNum"
                    holder.thumbnail.loadAiFileImage(activity, aiFile)

                    // These are hidden on every bind, so a recycled row never keeps these
                    // controls.
                    holder.checkIcon.isVisible = false
                    holder.menuIcon.isVisible = false
                    holder.deleteIcon.isVisible = false
                }
            }
        }
    }

    class SortFileItem {
        /**
         * Defaults to 1, and any value still gets a FileViewHolder.
         */
        var viewType = 1

        var file: AiFile? = null
    }

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail = itemView.findViewById<AppCompatImageView>(R.id.image_thumbnail)

        val pageNumber = itemView.findViewById<AppCompatTextView>(R.id.text_page_number)

        val checkIcon = itemView.findViewById<AppCompatImageView>(R.id.image_check)

        val menuIcon = itemView.findViewById<AppCompatImageView>(R.id.image_menu)

        val deleteIcon = itemView.findViewById<AppCompatImageView>(R.id.image_delete)
    }
}
