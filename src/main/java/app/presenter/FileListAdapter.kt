/*
 * Binds a list of AiDocument records into rows inflated from tool_ai_cell_file, with views looked
 * up once in ItemViewHolder. A full bind fills the subtitle with page count and creation date, and
 * posts a TaskRunnable for the title. It also shows the more icon only when some page has detected
 * OCR text, loads a preview thumbnail and picks a grouped background from the row's place in the
 * list. A bind with a non-empty payload list recomputes just the more icon, so partial refreshes
 * leave the other views as they are. Row clicks go through a Callback that carries this adapter,
 * the position and the document.
 */
package app.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ai.file.showAiDocumentPreview
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.date.DateFormatUtils
import app.dispatch.Callback
import app.home.TaskRunnable
import app.text.StringUtils
import app.tools.click.BaseRecyclerAdapter
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatItemCount

class FileListAdapter(
    val host: FragmentActivity,
    list: ArrayList<AiDocument>,
    val listener: OnItemClickListener,
    fragment: FileListFragment
) : BaseRecyclerAdapter<AiDocument>(list, fragment) {
    private val inflater: LayoutInflater = LayoutInflater.from(host)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        val holder = viewHolder as ItemViewHolder
        // The row is read from holder.getAdapterPosition() rather than the pos argument, and that
        // value indexes items for the rest of the bind.
        val position = holder.getAdapterPosition()
        val doc = items[position]

        val pageSize = doc.fileList.size
        // For a 3-page document this yields formatItemCount(3, host), then " · ", then the
        // formatted createTime.
        val textDetail = StringUtils.join(
            formatItemCount(pageSize, host),
            " · ",
            DateFormatUtils.formatDate(doc.createTime)
        )
        holder.subtitleText.text = textDetail

        // The title is not set during this call; TaskRunnable runs later from the title view's
        // message queue with the document, holder and adapter.
        val runnable: Runnable = TaskRunnable(doc, holder, this, 8)
        holder.titleText.post(runnable)

        // Only the last row hides its divider: with 5 items, position 4 gets GONE and positions 0
        // to 3 get VISIBLE.
        holder.divider.setVisibility(if (position == items.size - 1) View.GONE else View.VISIBLE)

        ViewUtils.setSafeClickListener(holder.itemView, Callback(this, position, 3, doc))

        // check if any file has text
        var hasText = false
        val list = doc.fileList
        for (i in list.indices) {
            val file = list[i]
            val words = file.ocrResult
            if (words?.detectText != null) {
                hasText = true
                break
            }
        }
        holder.moreIcon.visibility = if (hasText) View.VISIBLE else View.GONE

        holder.thumbnail.showAiDocumentPreview(host, doc)

        // set background
        try {
            val size = items.size

            // Middle is the default. A single row gets the all-round shape, the first of several
            // gets top and the last of several gets bottom; with 3 items, positions 0, 1 and 2 get
            // top, middle and bottom.
            var resId = R.drawable.bg_group_middle
            if (size == 1) {
                resId = R.drawable.bg_group_all
            } else if (position == 0) {
                if (size > 1) {
                    resId = R.drawable.bg_group_top
                }
            } else if (position == size - 1) {
                resId = R.drawable.bg_group_bottom
            }

            holder.itemView.setBackgroundResource(resId)
        } catch (e: Exception) {
            ErrorLogger.log("tshjadf", e)
        }
    }

    /**
     * Receives the clicked position and a document that may be null.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, doc: AiDocument?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.tool_ai_cell_file, parent, false)
        return ItemViewHolder(itemView)
    }

    /**
     * Non-empty payloads mean a partial refresh. Only the more-icon visibility is recomputed, with
     * the same any-page-has-detectText rule as the full bind. Empty payloads hand the work to the
     * superclass.
     */
    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        val holder = viewHolder as ItemViewHolder
        if (!payloads.isEmpty()) {
            val pos = holder.getAdapterPosition()
            val doc = items[pos]
            var hasText = false
            val size = doc.fileList.size
            for (i in 0..<size) {
                val file = doc.fileList[i]
                val words = file.ocrResult
                if (words?.detectText != null) {
                    hasText = true
                    break
                }
            }
            holder.moreIcon.visibility = if (hasText) View.VISIBLE else View.GONE
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Note that divider is bound to the view with id btnShare; the full bind hides or shows that
     * view by row position.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: AppCompatImageView = itemView.findViewById(R.id.thumbnail)
        val titleText: AppCompatTextView = itemView.findViewById(R.id.fileName)
        val subtitleText: AppCompatTextView = itemView.findViewById(R.id.date)
        val moreIcon: AppCompatImageView = itemView.findViewById(R.id.moreIcon)
        val divider: View = itemView.findViewById(R.id.btnShare)
    }
}
