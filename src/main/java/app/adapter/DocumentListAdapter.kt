/*
 * Lists a document's page files as numbered thumbnail rows, followed by one footer row, and keeps
 * a selected flag on each row for select mode. setDocuments rebuilds the rows from the files that
 * have a raw file and records the total count and the sort direction. It then appends the footer
 * and posts an ActionDispatcher to a Handler. onBindViewHolder fills each page row with its
 * number, name and Glide preview, and attaches touch and long-click listeners that receive this
 * adapter and the holder. bindSelection switches a page row between select-mode visuals and normal
 * icons. The selection getters scan the rows on every call.
 */
package app.adapter

import android.annotation.SuppressLint
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ai.folder.AiDocument
import ai.folder.AiFile
import app.dispatch3.ActionDispatcher
import app.enums.SortOrder
import app.fragment.CheckAllRunnable
import app.image.LongHolder
import app.text.NumberText
import app.touch.HoverListener
import app.ui.click.ToolClickListener
import com.bumptech.glide.Glide
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity

class DocumentListAdapter(private val context: ViewDocActivity, val activity: ViewDocActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Entries follow adapter positions, and once setDocuments has run, the footer is always the
     * last entry.
     */
    private val items: ArrayList<DocumentListAdapter.DocumentRow> = ArrayList()

    /** The rows shown (pages and the footer), for the drag-select step that reads them. */
    val rows: ArrayList<DocumentListAdapter.DocumentRow>
        get() = items
    /**
     * This is true when the document's order is FIRST_ON_TOP. Page numbers then count up from the
     * top; otherwise they count down from count.
     */
    private var reverseOrder = true
    var selectMode = false
    /**
     * This is the number of files returned by getFileListForContext, including files later skipped
     * for lacking a raw file, so downward numbering starts from this total.
     */
    private var count = 0
    var dragViewHolder: DocumentListAdapter.DocumentViewHolder? = null
    /**
     * The row is found through holder.adapterPosition, so the holder must be bound at a valid
     * position. In select mode the checkbox shows and the overlay appears only for a selected row.
     * Out of select mode, the note icon shows only for a non-empty note and the share icon only
     * when OCR text exists. Each mode installs its own click listener.
     */
    fun bindSelection(holder: DocumentListAdapter.DocumentViewHolder) {
        val row: DocumentListAdapter.DocumentRow = items[holder.adapterPosition]
        val select = selectMode
        val share = holder.share
        val folder = holder.folder
        val check = holder.FILL_TYPE_TEXT
        val toggle = holder.spinnerImagePreview
        if (select) {
            toggle.visibility = View.VISIBLE
            if (row.selected) {
                check.visibility = View.VISIBLE
                toggle.setImageResource(R.drawable.ic_checkbox_checked)
            } else {
                toggle.setImageResource(R.drawable.ic_checkbox_unchecked)
                check.visibility = View.GONE
            }
            folder.visibility = View.GONE
            share.visibility = View.GONE
            holder.itemView.setOnClickListener(ToolClickListener(1, row, holder, this))
        } else {
            val doc = row.doc
            check.visibility = View.GONE
            toggle.visibility = View.GONE
            if (doc != null && !doc.note.isNullOrEmpty()) {
                folder.visibility = View.VISIBLE
            } else {
                folder.visibility = View.GONE
            }
            if (doc != null && doc.ocrResult?.detectText != null) {
                share.visibility = View.VISIBLE
            } else {
                share.visibility = View.GONE
            }
            holder.itemView.setOnClickListener(DocumentClickListener(0, this, holder))
        }
    }

    fun setDocuments(aiDocument: AiDocument) {
        val aiFaceUtil = aiDocument.getFileListForContext(context)
        count = aiFaceUtil.size
        // Any other sort value leaves reverseOrder false.
        reverseOrder = aiDocument.getVbtMode(context) == SortOrder.FIRST_ON_TOP
        items.clear()
        for (aiFile in aiFaceUtil) {
            // Files without a raw file get no row but still count toward count.
            if (aiFile.hasRawFile(context)) {
                val row = DocumentListAdapter.DocumentRow()
                row.type = 0
                row.doc = aiFile
                items.add(row)
            }
        }
        // Trailing footer row
        val footer = DocumentListAdapter.DocumentRow()
        footer.type = 1
        items.add(footer)
        // The dispatcher is posted instead of run now, so it runs on a later pass of the looper,
        // after the rows are in place.
        Handler().post(ActionDispatcher(this, 15))
    }

    override fun getItemViewType(position: Int): Int {
        // A row is 0 for a page and 1 for the footer, and onCreateViewHolder picks the layout from
        // this value.
        return items[position].type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        // Any view type other than 0 gets the footer layout.
        if (viewType == 0) {
            val view: View = inflater.inflate(R.layout.item_scan_document, parent, false)
            holder = DocumentViewHolder(view)
        } else {
            val footerView: View = inflater.inflate(R.layout.item_scan_oder, parent, false)
            holder = DocumentListAdapter.FooterViewHolder(footerView)
        }
        return holder
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row: DocumentListAdapter.DocumentRow = items[position]
        if (holder is DocumentViewHolder) {
            val file = row.doc
            if (file != null) {
                // With count 12, position 0 shows 1 when reverseOrder is true and 12 when it is
                // false; position 11 shows 12 or 1.
                val number = if (reverseOrder) holder.adapterPosition + 1 else count - holder.adapterPosition
                // Numbers below 10 go through NumberText.padNumber with "0". Numbers from 10 up
                // are shown as plain digits.
                val text = if (number < 10) NumberText.padNumber(number, "0") else number.toString()
                holder.order.text = text
                holder.fileName.visibility = View.VISIBLE
                holder.fileName.text = file.displayName
                // The signature is keyed on lastEditTime, so Glide treats an edited page as a new
                // cache entry even when the image path is unchanged.
                Glide.with(context).load(file.getBestImagePath(context)).signature(LongHolder(file.lastEditTime.toLong())).into(holder.preview)
                bindSelection(holder)
                holder.itemView.setOnTouchListener(TouchListener(this, holder))
            }
            // The long-click listener is set even when the row has no document, unlike the touch
            // listener above.
            holder.itemView.setOnLongClickListener(ItemLongClickListener(this, holder))
        } else if (holder is DocumentListAdapter.FooterViewHolder) {
            // In select mode the footer is hidden and its button has no click listener, so it
            // cannot be clicked until select mode ends.
            if (selectMode) {
                holder.itemView.visibility = View.GONE
                holder.add.setOnClickListener(null)
            } else {
                holder.itemView.visibility = View.VISIBLE
                holder.add.setOnClickListener(CheckAllRunnable(this, 10))
            }
            holder.itemView.setOnTouchListener(HoverListener(this, 1))
        }
    }

    /**
     * Only page rows that hold a document are returned, in row order.
     */
    val selectedDocuments: ArrayList<AiFile>
        get() {
            val selected = ArrayList<AiFile>()
            for (it in items) {
                if (it.type == 0 && it.selected) {
                    val doc = it.doc
                    if (doc != null) {
                        selected.add(doc)
                    }
                }
            }
            return selected
        }
    /**
     * Every row with selected set is counted, whatever its type.
     */
    val selectedCount: Int
        get() {
            var count = 0
            for (row in items) {
                if (row.selected) {
                    count++
                }
            }
            return count
        }
    /**
     * This is true when no page row is unselected, which also holds when only the footer row
     * exists or there are no rows.
     */
    val areAllSelected: Boolean
        get() {
            for (row in items) {
                if (row.type == 0 && !row.selected) {
                    return false
                }
            }
            return true
        }

    class DocumentRow {
        /**
         * The default is 1, so a row counts as a footer unless its type is set to 0.
         */
        var type: Int = 1
        var doc: AiFile? = null
        var selected: Boolean = false
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val add: View = itemView.findViewById(R.id.tvDone)
    }

    class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val preview: AppCompatImageView = itemView.findViewById(R.id.fileImageView)
        val order: AppCompatTextView = itemView.findViewById(R.id.pageNumber)
        val fileName: AppCompatTextView = itemView.findViewById(R.id.fileName)
        val folder: AppCompatImageView = itemView.findViewById(R.id.imgFolderNote)
        val share: AppCompatImageView = itemView.findViewById(R.id.imgShare)
        val spinnerImagePreview: AppCompatImageView = itemView.findViewById(R.id.icCheck)
        val FILL_TYPE_TEXT: View = itemView.findViewById(R.id.select_image_layout)
    }
}
