/*
 * Backs a RecyclerView of documents that the user reorders by dragging, with one extra footer row
 * after the last document. Each document row shows a Glide thumbnail keyed on the edit time, a
 * page count with the creation date, and a drag handle. The footer row only gets a click listener.
 * moveItem reorders items in place and reports the move in the same call, which keeps adapter
 * positions matching the list.
 */
package sortlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.crop.SwitchedTouchListener
import app.image.LongHolder
import com.bumptech.glide.Glide
import datetime.formatDate
import java.util.Collections
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeSortDocActivity
import zalrorio.scan.pdf.scanner.free.utils.pageCountText
import zalrorio.scan.pdf.scanner.free.view.ItemClickListener
import tasks.DelayedAction

class DocListAdapter(
    val activity: BaseAppActivity,
    val touchHelper: ItemTouchHelper,
    val listener: ToolsEditMergeSortDocActivity.MergeSortDocListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Document rows map one-to-one to these indexes, and the footer sits at index items.size.
     * Assigning a new list does not notify RecyclerView by itself.
     */
    var items = ArrayList<AiDocument>()

    val inflater: LayoutInflater = LayoutInflater.from(activity)

    // One extra position for the footer.
    override fun getItemCount(): Int {
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with three documents, positions 0 to 2 are type 0 and position 3, the footer,
        // is type 1.
        return if (position < items.size) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Type 0 and any unknown type both inflate a document row; only type 1 gets the footer
            // layout.
            0 -> ItemViewHolder(
                inflater.inflate(
                    R.layout.view_sort_doc_item,
                    parent,
                    false,
                ),
            )
            1 -> FooterViewHolder(
                inflater.inflate(
                    R.layout.view_sort_doc_foot,
                    parent,
                    false,
                ),
            )
            else -> ItemViewHolder(
                inflater.inflate(
                    R.layout.view_sort_doc_item,
                    parent,
                    false,
                ),
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both holder classes extend BaseViewHolder, so this cast holds for every holder this
        // adapter creates.
        val b = holder as BaseViewHolder
        if (b is FooterViewHolder) {
            b.itemView.setOnClickListener(ItemClickListener(this, 1))
        } else if (b is ItemViewHolder) {
            val size = items.size
            // Reads adapterPosition instead of the position argument, and skips binding when it is
            // -1 or past the last document, so a stale holder never indexes outside items.
            if (b.adapterPosition >= 0 && b.adapterPosition < size) {
                val item = items[b.adapterPosition]
                val name = item.getFirstItemName(activity)
                // Keying the signature on editTime makes Glide reload the thumbnail after the
                // document changes, even when the file name stays the same.
                Glide.with(activity).load(name)
                    .signature(LongHolder(item.editTime))
                    .into(b.thumbnail)

                // View.post queues DelayedAction on the UI thread, so its work on this row runs
                // after the bind returns rather than during it.
                b.titleText.post(DelayedAction(14, b, item, this))
                val subTitle = pageCountText(item.fileList.size, activity)
                b.infoText.text = "$subTitle · ${formatDate(item.createTime)}"
                b.dragHandle.setOnTouchListener(SwitchedTouchListener(2, this, b))
            }
        }
    }

    // Moves the item one step at a time so every position in between shifts along.
    fun moveItem(
        fromPosition: Int,
        toPosition: Int,
    ) {
        // Example: moving from 1 to 3 in [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B]: B
        // lands at 3 and C and D each move up one. Both positions must be below items.size,
        // because the footer position would make Collections.swap throw.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            // Equal positions reach this branch with an empty range, so nothing is swapped but the
            // move is still reported.
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        // A single notifyItemMoved for the net move matches the list after all the swaps, so
        // RecyclerView animates one row.
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * A common supertype, so onBindViewHolder can cast once and then branch on the concrete
     * holder.
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ItemViewHolder(
        itemView: View,
    ) : BaseViewHolder(itemView) {
        /**
         * The views are looked up once, when the holder is created, and reused on every bind.
         */
        val thumbnail = itemView.findViewById<AppCompatImageView>(R.id.thumbnail_image)

        val titleText = itemView.findViewById<AppCompatTextView>(R.id.title_text)

        val infoText = itemView.findViewById<AppCompatTextView>(R.id.info_text)

        val dragHandle = itemView.findViewById<View>(R.id.image_drag)
    }

    class FooterViewHolder(
        itemView: View,
    ) : BaseViewHolder(itemView)
}
