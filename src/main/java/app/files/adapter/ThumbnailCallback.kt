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
        // The tag is set to the item's path plus modified timestamp on every bind. A result for a
        // holder since bound to another item is dropped. A PDF's result is cached and applied;
        // any other item gets the word icon.
        if (holder.thumbnail.tag != cacheKey) return
        if (item.isPdf()) {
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
