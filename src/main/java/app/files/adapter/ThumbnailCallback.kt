package app.files.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import app.enums.SortField
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache
import files.media.MediaFileModel
import java.lang.ref.WeakReference
import zalrorio.scan.pdf.scanner.free.R

/**
 * Receives a thumbnail request's result for one holder. The holder may have been rebound to
 * another item by the time the result arrives.
 */
class ThumbnailCallback(
    private val item: MediaFileModel,
    private val holder: FilesAdapter.FileViewHolder,
    private val adapter: FilesAdapter,
    private val cacheKey: String,
    private val sortField: SortField,
) : PdfThumbnailCache.ThumbnailCallback {
    @SuppressLint("SetTextI18n")
    override fun onResult(pdfData: PdfData) {
        // The tag is set to item.fileType on every bind. The result is cached and applied only
        // while the tag is still 1; otherwise the row gets the word icon.
        if (item.isPdf() && (holder.thumbnail.tag == 1)) {
            adapter.thumbnailCache[cacheKey] = WeakReference(pdfData)
            adapter.bindStatus(sortField, item, holder, pdfData)
        } else {
            holder.statusView.visibility = View.GONE
            holder.loadingView.visibility = View.GONE
            val thumbnail = holder.thumbnail
            thumbnail.scaleType = ImageView.ScaleType.CENTER_INSIDE
            thumbnail.setImageResource(R.drawable.word)
            thumbnail.setBackgroundResource(R.color.tab_selected_background)
        }
    }
}
