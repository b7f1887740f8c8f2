/*
 * Binds AiDocument rows for picking and keeps the picked ones in selectedDocuments. The full bind
 * fills the subtitle, thumbnail, recognition badge, background and click action, while a bind with
 * payloads only refreshes the selection indicator. DocumentPickerFragment changes
 * selectedDocuments directly and then notifies with a payload, so the list must change before the
 * notify for indicators to match.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.tools.click.BaseRecyclerAdapter
import office.layout.LayoutHelper
import documents.DocumentUtils
import app.ui.click.ItemClickAction
import app.bridge2.ErrorLogger
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatItemCount
import tasks.DelayedAction
import text.StringUtils
import app.compat.ViewUtils

/**
 * Adapter chọn tài liệu.
 */
class DocumentListAdapter(
    val activity: FragmentActivity,
    list: ArrayList<AiDocument>,
    val selectionListener: SelectionListener,
    fragment: DocumentPickerFragment
) : BaseRecyclerAdapter<AiDocument>(list, fragment) {

    val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Shared with DocumentPickerFragment, which clears or refills it; membership uses contains, so
     * it depends on AiDocument equality.
     */
    @JvmField
    val selectedDocuments: ArrayList<AiDocument> = ArrayList()

    fun getSelectedDocuments(): List<AiDocument> {
        if (query.isEmpty()) {
            // With an empty query every picked document is returned, as a copy the caller cannot
            // use to change the adapter's list.
            return selectedDocuments.toMutableList()
        }
        // With a query set, only picked documents still in items are kept, in picking order; for
        // example, picked [A, C] with items [B, C] gives [C].
        val orgList = items.toMutableList()
        val pickedList = selectedDocuments.toMutableList()
        val finalList = mutableListOf<AiDocument>()
        // finalList chứa các phần tử của pickedList mà cũng có mặt trong orgList
        for (item in pickedList) {
            if (orgList.contains(item)) {
                finalList.add(item)
            }
        }
        return finalList
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holderPosition = (viewHolder as DocumentViewHolder).adapterPosition
        val currentDoc = items[holderPosition] // currentDoc: AiDocument

        val imageCount: Int = currentDoc.fileList.size
        val formattedCount = formatItemCount(imageCount, activity)
        val createdDate = LayoutHelper.formatDate(currentDoc.createTime)
        // The subtitle reads as the formatted page count, a middle dot, then the creation date.
        viewHolder.subtitleView.text = StringUtils.join(formattedCount, " · ", createdDate)
        // The title is filled later by a Runnable posted to the title view's queue that carries
        // the document, the holder and this adapter.
        viewHolder.titleView.post(
            DelayedAction(
                11,
                currentDoc,
                viewHolder,
                this@DocumentListAdapter
            )
        )

        // Ẩn nút more nếu là item cuối
        viewHolder.moreButton.visibility =
            if (viewHolder.adapterPosition == items.size - 1) View.GONE else View.VISIBLE

        // The full bind always sets the indicator, so a recycled holder never keeps the state of
        // the row it showed before.
        val isSelected = selectedDocuments.contains(currentDoc)
        viewHolder.selectedIndicator.isSelected = isSelected
        ViewUtils.setClickAction(
            viewHolder.itemView,
            ItemClickAction(
                6,
                this@DocumentListAdapter,
                currentDoc,
                viewHolder
            )
        )
        // Set background drawable cho item
        try {
            // A single row is handled before the when because index 0 is then also the last index
            // and would match the first-row case. With three rows, 0 gets cs_ix_sc_grp, 2 gets
            // cs_ix_sf_grp and 1 gets cs_ix_bg_grp.
            val drawableResId = if (items.size == 1) {
                R.drawable.cs_ix_select
            } else {
                when (viewHolder.adapterPosition) {
                    0 -> R.drawable.cs_ix_sc_grp
                    items.size - 1 -> R.drawable.cs_ix_sf_grp
                    else -> R.drawable.cs_ix_bg_grp
                }
            }
            viewHolder.itemView.setBackgroundResource(drawableResId)
        } catch (e: Exception) {
            // A failure here is logged, and the thumbnail and badge are still bound.
            ErrorLogger.log("tshjadf", e)
        }
        DocumentUtils.showAiDocumentPreview(viewHolder.thumbnailView, activity, currentDoc)
        // Hiện badge nếu có ít nhất một trang có kết quả nhận dạng
        var hasText = false
        // Stops at the first page with detected text; a document with no pages keeps the badge
        // hidden.
        for (file in currentDoc.fileList) {
            if (file.ocrResult?.detectText != null) {
                hasText = true
                break
            }
        }
        viewHolder.badgeView.visibility = if (hasText) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.cs_ix_it_pick_doc, parent, false)
        return DocumentViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val holder = viewHolder as DocumentViewHolder
        // Any non-empty payload, such as the one the fragment sends after a selection change,
        // refreshes only the indicator and leaves thumbnail, text and background untouched.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val currentDoc = items[holder.adapterPosition]
            val isSelected = selectedDocuments.contains(currentDoc)
            holder.selectedIndicator.isSelected = isSelected
        }
    }

    class DocumentViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val thumbnailView: AppCompatImageView = itemView.findViewById(R.id.thumbnailView)
        val containerView: View = itemView.findViewById(R.id.container)
        val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView) // title
        val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitleView) // subtitle
        val selectedIndicator: View = itemView.findViewById(R.id.selectedIndicator)
        val moreButton: View = itemView.findViewById(R.id.moreButton)
        val badgeView: AppCompatImageView = itemView.findViewById(R.id.badgeView)

        init {
            val dateView: AppCompatTextView =
                itemView.findViewById(R.id.dateView)
        }
    }

    interface SelectionListener {
        fun onSelectionChanged()
    }
}
