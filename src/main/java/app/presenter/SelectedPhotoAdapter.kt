/*
 * Shows AiFile pages as numbered thumbnails from tool_cell_selected_photo. Rows with a note are
 * marked, rows with OCR text get a badge, and the remove button is always hidden. Numbering counts
 * up from 1 when reversed is true and down from the list size otherwise. Each row's click
 * dispatches a DispatchFunction1 carrying this adapter and the file. The inflater comes from
 * activity.
 */
package app.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ai.file.loadAiFileImage
import app.compat.ViewUtils
import app.share.DispatchFunction1
import app.text.NumberText
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsShareTxtSelectPhotoActivity

class SelectedPhotoAdapter(
    val activity: ToolsShareTxtSelectPhotoActivity,
    val items: ArrayList<AiFile>,
    val host: ToolsShareTxtSelectPhotoActivity,
    val reversed: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        val holder = viewHolder as PhotoViewHolder
        val files = items

        val size = files.size
        // An adapter position outside the list returns early, so the row keeps its previous
        // content.
        if (holder.getAdapterPosition() < 0 || holder.getAdapterPosition() >= size) {
            return
        }

        val file = files[holder.getAdapterPosition()]
        // With 5 files, position 0 shows 1 when reversed is true and 5 otherwise; position 4 shows
        // 5 or 1.
        val pageNum = if (reversed) (holder.getAdapterPosition() + 1) else (size - holder.getAdapterPosition())

        // page index
        var numString = pageNum.toString()
        // Numbers below 10 go through padNumber with "0"; 10 and above are shown as plain digits.
        if (pageNum < 10) {
            numString = NumberText.padNumber(pageNum, "0")
        }
        holder.pageNumber.setText(numString)

        // thumb
        holder.thumbnail.loadAiFileImage(activity, file)

        // note
        if (file.note.length > 0) {
            holder.noteIcon.visibility = View.VISIBLE
        } else {
            holder.noteIcon.visibility = View.GONE
        }

        // text
        val words = file.ocrResult
        // manualText wins over detectText, and the elvis only falls through on null. An empty
        // manualText therefore hides the badge even when detectText is present, and a null
        // ocrResult also gives an empty string.
        val text = words?.manualText ?: words?.detectText ?: ""
        if (text.length == 0) {
            holder.badge.visibility = View.GONE
        } else {
            holder.badge.visibility = View.VISIBLE
        }

        holder.removeButton.visibility = View.GONE

        ViewUtils.setSafeClickListener(holder.itemView, DispatchFunction1(1, this, file))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.tool_cell_selected_photo, parent, false)
        return PhotoViewHolder(itemView)
    }

    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: AppCompatImageView = itemView.findViewById(R.id.pdf_thumbnail)
        /**
         * The remove button is the view with id divider; the bind keeps it hidden.
         */
        val removeButton: AppCompatImageView = itemView.findViewById(R.id.divider)
        val pageNumber: AppCompatTextView = itemView.findViewById(R.id.tv_inner_title)
        val noteIcon: AppCompatImageView = itemView.findViewById(R.id.ic_note)
        val badge: AppCompatImageView = itemView.findViewById(R.id.ic_txt)
    }
}
