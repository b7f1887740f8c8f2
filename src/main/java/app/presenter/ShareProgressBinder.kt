/*
 * Applies thumbnail-cache results for one MediaFileModel to one ProgressViewHolder, using the
 * ToolsSharePDFFileAdapter's context and dateFormat. Status -2 shows the modified date and the
 * check icon. Status -1 and status 1 both show page count plus date and hide the check icon. -1
 * hides the progress bar and sets the thumbnail when one is present, while 1 shows the progress
 * bar. Any other status leaves the row unchanged.
 */
package app.presenter

import android.annotation.SuppressLint
import android.view.View
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFFileAdapter
import zalrorio.scan.pdf.scanner.free.utils.formatStatusText

class ShareProgressBinder(
    private val item: MediaFileModel,
    private val holder: ProgressViewHolder,
    private val shareScreen: ToolsSharePDFFileAdapter
) : PdfThumbnailCache.ThumbnailCallback {

    @SuppressLint("SetTextI18n")
    override fun onResult(pdfData: PdfData) {
        val itemModel = item
        val model = shareScreen
        val dateFormat = model.dateFormat
        val holder = this.holder
        when (pdfData.status) {
            -2 -> {
                holder.statusText.text = dateFormat.format(itemModel.modifiedTimestamp)
                holder.checkIcon.visibility = View.VISIBLE
            }

            -1 -> {
                val context = model.context
                val i = pdfData.pageSize

                // A pageSize of 0 or 1 uses page_number and anything larger uses pages_number; for
                // 3 pages that is pages_number with "3".
                val pageSizeString =
                    if (i <= 1) context.getString(R.string.page_number, i.toString())
                    else context.getString(R.string.pages_number, i.toString())

                val dateText = dateFormat.format(itemModel.modifiedTimestamp)
                holder.statusText.text = formatStatusText(context, pageSizeString, dateText)

                holder.checkIcon.visibility = View.GONE
                holder.progressBar.visibility = View.GONE

                // A null thumb leaves whatever image the thumbnail already had.
                if (pdfData.thumb != null) {
                    holder.thumbnail.setImageBitmap(pdfData.thumb)
                }
            }

            1 -> {
                val context = model.context
                val i = pdfData.pageSize
                // This is the same text as the -1 branch, but here the progress bar is made
                // visible and the thumbnail is left alone.
                val pageSizeString =
                    if (i <= 1) context.getString(R.string.page_number, i.toString())
                    else context.getString(R.string.pages_number, i.toString())

                val dateText = dateFormat.format(itemModel.modifiedTimestamp)
                holder.statusText.text = formatStatusText(context, pageSizeString, dateText)

                holder.checkIcon.visibility = View.GONE
                holder.progressBar.visibility = View.VISIBLE
            }
        }
    }
}
