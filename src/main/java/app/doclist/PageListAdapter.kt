/*
 * A base RecyclerView adapter that shows one folder level as rows of folders and documents, held
 * in the shared items list that subclasses fill and then redraw. getItemViewType passes each row's
 * type to onCreateViewHolder, which inflates a folder cell for 1, a document cell for 2 and an
 * empty cell for any other value. onBindViewHolder then fills the holder. Document rows get their
 * spacing from updateBorders and are drawn at half opacity, and folder taps go to
 * ItemListener.onFolderClick.
 */
package app.doclist

import ai.folder.AiDocument
import ai.folder.AiFolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.image.LongHolder
import app.util.formatDate
import com.bumptech.glide.Glide
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatItemCount
import zalrorio.scan.pdf.scanner.free.utils.setTextOrHide

open class PageListAdapter(
    val context: BaseAppActivity,
    val listener: ItemListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Subclasses clear and refill this list before calling notifyDataSetChanged, and its order is
     * the display order.
     */
    val items = ArrayList<ListItem>()

    // type 1 holds a folder, type 2 a document
    class ListItem {
        // A row whose type stays 0 is shown with an EmptyViewHolder.
        var type = 0
        var document: AiFolder? = null
        var group: AiDocument? = null
    }

    class DocViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: AppCompatImageView = itemView.findViewById(R.id.thumbnail)
        val title: AppCompatTextView = itemView.findViewById(R.id.fileName)
        val subtitle: AppCompatTextView = itemView.findViewById(R.id.fileSub)
        val container: View = itemView.findViewById(R.id.container)
        val divider: View = itemView.findViewById(R.id.divider)
        val spaceTop: Space = itemView.findViewById(R.id.spaceTop)
        val spaceBottom: Space = itemView.findViewById(R.id.spaceBottom)
        val spaceMiddle: Space = itemView.findViewById(R.id.spaceMiddle)
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: AppCompatTextView = itemView.findViewById(R.id.fileName)
        val subtitle: AppCompatTextView = itemView.findViewById(R.id.subtitle)
    }

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    final override fun getItemCount(): Int {
        return items.size
    }


    final override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    // Shows the spacers depending on where the document sits among the document items
    fun updateBorders(position: Int, holder: DocViewHolder) {
        // Finds the document count and the first document's index again on every call, so each
        // bind scans the whole list.
        var numDocs = 0
        var firstDocIndex = -1
        for (i in items.indices) {
            if (items[i].group != null) {
                numDocs++
                if (firstDocIndex == -1) {
                    firstDocIndex = i
                }
            }
        }

        val spaceMiddle = holder.spaceMiddle
        val spaceBottom = holder.spaceBottom
        val spaceTop = holder.spaceTop
        val divider = holder.divider
        val container = holder.container

        // A single document shows every spacer.
        if (numDocs == 1) {
                container.setBackgroundResource(R.drawable.bg_header)
                divider.visibility = View.VISIBLE
                spaceTop.visibility = View.VISIBLE
                spaceBottom.visibility = View.VISIBLE
                spaceMiddle.visibility = View.VISIBLE

                return
        }

        // Example: for items [folder, folder, doc, doc, doc], firstDocIndex is 2 and numDocs is 3.
        // Position 2 gets top and bottom space, position 4, the last index, gets the middle space,
        // and position 3 gets none. The last-row test uses the end of the list, which is the last
        // document because both refresh methods add documents after folders.
        if (position == firstDocIndex) {
            container.setBackgroundResource(R.drawable.bg_header)
            divider.visibility = View.VISIBLE
            spaceTop.visibility = View.VISIBLE
            spaceBottom.visibility = View.VISIBLE
            spaceMiddle.visibility = View.GONE
        } else if (position == items.size - 1) {//last
            container.setBackgroundResource(R.drawable.bg_header)
            divider.visibility = View.VISIBLE
            spaceTop.visibility = View.GONE
            spaceBottom.visibility = View.GONE
            spaceMiddle.visibility = View.VISIBLE
        } else {//middle
            container.setBackgroundResource(R.drawable.bg_header)
            divider.visibility = View.VISIBLE
            spaceTop.visibility = View.GONE
            spaceBottom.visibility = View.GONE
            spaceMiddle.visibility = View.GONE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        if (holder is TitleViewHolder) {
            val folder = item.document
            if (folder != null) {
                setTextOrHide(holder.title, folder.displayName, null)
                holder.subtitle.text = folder.itemCount.toString()
                holder.itemView.setOnClickListener { listener.onFolderClick(folder) }
            }

            return
        } else if (holder is DocViewHolder) {
            updateBorders(position, holder)

            val doc = item.group
            val subtitle = holder.subtitle
            val title = holder.title
            val thumbnail = holder.thumbnail
            if (doc != null) {

                // Glide loads whatever getFirstItemName returns, and the document's edit time in
                // the signature makes an edit replace the cached thumbnail.
                val file = doc.getFirstItemName(context)
                Glide
                    .with(context)
                    .load(file)
                    .signature(LongHolder(doc.editTime))
                    .into(thumbnail)

                setTextOrHide(title, doc.displayName, null)
                subtitle.text = "${formatItemCount(doc.fileList.size, context)} · ${formatDate(doc.createTime)}"
            }

            // Documents in this list are shown dimmed
            thumbnail.alpha = 0.5f
            title.alpha = 0.5f
            subtitle.alpha = 0.5f

            return
        }
    }


    /**
     * Inflating with parent and attachToRoot false takes layout params from the RecyclerView but
     * leaves attaching the view to it.
     */
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> TitleViewHolder(inflater.inflate(R.layout.cell_folder, parent, false))
            2 -> DocViewHolder(inflater.inflate(R.layout.cell_doc, parent, false))
            else -> EmptyViewHolder(inflater.inflate(R.layout.cell_empty, parent, false))
        }
    }

    /**
     * DocListAdapter extends this interface with a callback for document taps.
     */
    interface ItemListener {
        fun onFolderClick(folder: AiFolder)
    }
}
