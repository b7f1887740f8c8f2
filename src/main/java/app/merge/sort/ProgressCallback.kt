/*
 * Applies the thumbnail cache's result for one file to the row that asked for it. The status is
 * stored on the file model, and the row's subtitle, placeholder, loading view and thumbnail are
 * then set according to that status. The context and date format come from the owning
 * MergeFileAdapter; status values other than the three handled leave the row unchanged.
 */
package app.merge.sort

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatLabel

class ProgressCallback internal constructor(
    private val item: MediaFileModel,
    private val adapter: MergeFileAdapter,
    private val vh: MergeFileAdapter.FileViewHolder,
) : PdfThumbnailCache.ThumbnailCallback {

    @SuppressLint("SetTextI18n")
    override fun onResult(pdfData: PdfData) {
        val statue = pdfData.status
        // The status is recorded on the model before branching, including values no branch
        // handles.
        item.pwdStatus = statue
        val context: Context = adapter.context
        val formatter = adapter.dateFormat
        when (statue) {
            -1 -> {
                val pageCount = pdfData.pageSize
                // Counts above 1 use the plural string; 0 and 1 use the singular. For example, 3
                // gives x_pages with "3".
                val pagesCountLabel = if (pageCount > 1) {
                    context.getString(R.string.x_pages, pageCount.toString())
                } else {
                    context.getString(R.string.x_page, pageCount.toString())
                }
                vh.pagesView.text = formatLabel(
                    context, pagesCountLabel,
                    formatter.format(item.modifiedTimestamp)
                )
                vh.placeholderView.visibility = View.GONE
                vh.loadingView.visibility = View.GONE
                // The image is replaced only when a bitmap came back; otherwise the current image
                // stays.
                pdfData.thumb?.let { vh.thumbnailView.setImageBitmap(it) }
            }

            -2 -> {
                // Only the date is shown, and the loading view keeps whatever visibility it had.
                vh.pagesView.text = formatter.format(item.modifiedTimestamp)
                vh.placeholderView.visibility = View.VISIBLE
            }

            1 -> {
                val pageCount = pdfData.pageSize
                val pagesCountLabel = if (pageCount > 1) {
                    context.getString(R.string.x_pages, pageCount.toString())
                } else {
                    context.getString(R.string.x_page, pageCount.toString())
                }
                vh.pagesView.text = formatLabel(
                    context, pagesCountLabel,
                    formatter.format(item.modifiedTimestamp)
                )
                vh.placeholderView.visibility = View.GONE
                // The subtitle matches the -1 case, but the loading view stays visible and no
                // thumbnail is set.
                vh.loadingView.visibility = View.VISIBLE
            }
        }
    }
}
