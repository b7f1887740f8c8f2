/*
 * Updates one row of the PDF picker when a thumbnail lookup reports back. It writes the reported
 * status into the file model, then fills the row's date line, progress indicator, status icon and
 * image in the view holder according to that status.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img

import android.annotation.SuppressLint
import android.view.View
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.joinPageAndDate
import app.filedata.AppSettings
import app.enums.SortField
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache

class ThumbnailLoadCallback(
    private val item: MediaFileModel,
    private val holder: ToolsPDFSelectAdapter.FileViewHolder,
    private val adapter: ToolsPDFSelectAdapter
) : PdfThumbnailCache.ThumbnailCallback {

    @SuppressLint("SetTextI18n")
    override fun onResult(pdfData: PdfData) {

        // The date shown follows the sort setting. It uses the modified time when sorting by
        // modified date, and the creation time otherwise.
        val sortMode = AppSettings.getInstance(adapter.context).getSortField()
        val dateLabel = if (sortMode == SortField.MODIFIED_DATE) {
            adapter.dateFormat.format(item.modifiedTimestamp)
        } else {
            adapter.dateFormat.format(item.createTimestamp)
        }
        val c = holder
        // Only the statuses -2, -1 and 1 change anything. Any other value leaves both the row and
        // pwdStatus as they were.
        when (pdfData.status) {
            -2 -> {
                // LOADING
                item.pwdStatus = -2
                c.dateText.text = dateLabel
                c.progressView.visibility = View.VISIBLE
            }

            -1 -> {
                item.pwdStatus = -1
                // A page count of 0 or 1 uses pdf_page_size, and anything larger uses
                // pdf_page_size2, so 1 page and 7 pages take different strings.
                val pageSizeText = if (pdfData.pageSize <= 1) {
                    adapter.context.getString(
                        R.string.pdf_page_size,
                        pdfData.pageSize.toString()
                    )
                } else {
                    adapter.context.getString(
                        R.string.pdf_page_size2,
                        pdfData.pageSize.toString()
                    )
                }
                c.dateText.text = joinPageAndDate(adapter.context, pageSizeText, dateLabel)
                c.progressView.visibility = View.GONE
                c.statusIcon.visibility = View.GONE
                val thumb = pdfData.thumb
                // A missing bitmap keeps whatever image the row already shows.
                if (thumb != null) {
                    c.thumbnail.setImageBitmap(thumb)
                }
            }

            1 -> {
                item.pwdStatus = 1
                val pageSizeText = if (pdfData.pageSize <= 1) {
                    adapter.context.getString(
                        R.string.pdf_page_size,
                        pdfData.pageSize.toString()
                    )
                } else {
                    adapter.context.getString(
                        R.string.pdf_page_size2,
                        pdfData.pageSize.toString()
                    )
                }

                c.dateText.text = joinPageAndDate(adapter.context, pageSizeText, dateLabel)
                c.progressView.visibility = View.GONE
                // This status shows the status icon and sets no bitmap, unlike the -1 branch.
                c.statusIcon.visibility = View.VISIBLE
            }
        }
    }
}
