package fenbevo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.ToolClickListener
import com.bumptech.glide.Glide
import app.enums.SortField
import app.home.ClickDispatcher
import app.adapter.DocumentClickListener
import office.layout.LayoutHelper
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.erase.FenbeVoActivity
import zalrorio.scan.pdf.scanner.free.utils.formatCount
import app.filedata.AppSettings
import app.image.LongHolder

/**
 * Adapter hiển thị danh sách tài liệu (AiDocument)
 */
class AiDocumentAdapter(
    val activity: FenbeVoActivity,
    val hostActivity: FenbeVoActivity
) : RecyclerView.Adapter<AiDocumentAdapter.DocumentViewHolder>() {

    // ===== list data =====
    val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * getItemCount and onBindViewHolder both read this list directly, so it is the only source of
     * rows.
     */
    val documents = ArrayList<AiDocument>()

    // ===== search query =====
    var query = ""

    /**
     * ViewHolder chứa toàn bộ view của 1 item tài liệu
     */
    class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val thumbnail: AppCompatImageView = itemView.findViewById(R.id.thumbnail)
        val nameText: AppCompatTextView = itemView.findViewById(R.id.name_tv)
        val dateText: AppCompatTextView = itemView.findViewById(R.id.date_tv)

        val sizeText: AppCompatTextView = itemView.findViewById(R.id.size_tv)

        val moreButton: AppCompatImageView = itemView.findViewById(R.id.more_btn)
        val shareButton: AppCompatImageView = itemView.findViewById(R.id.share_btn)

        // ===== selection (chọn nhiều item) =====
        val selectedOverlay: View = itemView.findViewById(R.id.selected_overlay)
        val checkBox: View = itemView.findViewById(R.id.check_box)

        // ===== khoảng cách không dùng, vẫn lấy từ layout =====
        init {
            val unusedSpace: Space = itemView.findViewById(R.id.bottom_sp)
        }

        // ===== layout khoảng cách trái phải =====
        val leftSpace: Space = itemView.findViewById(R.id.left_sp)
        val rightSpace: Space = itemView.findViewById(R.id.right_sp)
    }

    /**
     * Lấy số lượng item
     */
    override fun getItemCount(): Int = documents.size

    /**
     * Bind dữ liệu vào ViewHolder
     */
    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {

        // The row is read by holder.adapterPosition rather than the position argument, so the
        // document follows where the holder sits at bind time.
        val document = documents[holder.adapterPosition]

        // ===== set tên file =====
        holder.nameText.post(Runnable {
            // Set in a posted runnable, so the text lands after the current layout pass. An empty
            // name falls back to the file name.
            val displayName = document.displayName.ifEmpty { document.fileName }
            holder.nameText.setText(displayName)
        })

        // ===== ẩn size (không dùng ở đây) =====
        holder.sizeText.visibility = View.GONE

        // ===== load ảnh preview =====
        val thumbnailFile = document.getFirstItemName(activity)

        // The signature keyed on editTime makes Glide treat the thumbnail as a new image after
        // every edit, even though the file path stays the same.
        Glide.with(activity)
            .load(thumbnailFile)
            .signature(LongHolder(document.editTime))
            .into(holder.thumbnail)

        // ===== hiển thị ngày + số file =====
        val info = if (
            AppSettings.provider.get(activity).getSortField() == SortField.MODIFIED_DATE
        ) {
            // The date shown follows the sort setting: edit time when sorting by modified date,
            // creation time otherwise. Example: 3 files sorted by modified date gives the count
            // text for 3, " · ", then the formatted edit date.
            formatCount(document.fileList.size, activity)+" · "+
                    LayoutHelper.formatDate(document.editTime)
        } else {
            formatCount(document.fileList.size, activity)+" · "+
                    LayoutHelper.formatDate(document.createTime)
        }

        holder.dateText.text = info

        // ===== click button more =====
        holder.moreButton.setOnClickListener(
            ClickDispatcher(3, this, document)
        )

        // ===== click share =====
        holder.shareButton.setOnClickListener(
            ToolClickListener(2, this, document, holder)
        )

        // ===== click item =====
        holder.itemView.setOnClickListener(
            DocumentClickListener(2, this, document)
        )

        // ===== ẩn spacing mặc định =====
        holder.leftSpace.visibility = View.GONE
        // Both spacers are hidden on every bind rather than once, so each recycled holder is
        // reset.
        holder.rightSpace.visibility = View.GONE
    }

    /**
     * Tạo ViewHolder mới
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DocumentViewHolder {

        // attachToRoot is false because RecyclerView attaches the view itself. The parent is
        // passed only so the layout params from the XML are applied.
        val view = inflater.inflate(
            R.layout.document_item,
            parent,
            false
        )

        return DocumentViewHolder(view)
    }

    /**
     * Bind kèm payload, xử lý như mặc định
     */
    override fun onBindViewHolder(
        holder: DocumentViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored. The super call falls back to the full bind above.
        super.onBindViewHolder(holder, position, payloads)
    }
}
