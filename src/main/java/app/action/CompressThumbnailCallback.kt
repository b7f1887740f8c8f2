/*
 * Updates a compress-list row when the thumbnail loader reports on a PDF. It also records the
 * file's state in the adapter's pending list, which CompressClickListener later searches by path.
 * Status 1 shows page text with a spinner, -1 shows the loaded thumbnail and records the page
 * count, and -2 shows only the date with a check icon. Each handled status replaces any equal
 * model already pending, so the latest one sits last in the list. The pending entry is added only
 * while the bound position still lies within the adapter's items.
 */
package app.action

import java.io.File
import android.annotation.SuppressLint
import android.view.View
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache
import app.presenter.ProgressViewHolder
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatText

class CompressThumbnailCallback(
    private val position: Int,
    private val item: MediaFileModel,
    private val adapter: CompressFileAdapter,
    private val holder: ProgressViewHolder
) : PdfThumbnailCache.ThumbnailCallback {
    @SuppressLint("SetTextI18n")
    override fun onResult(pdfData: PdfData) {
        // The page count picks the string: 2 or more pages use waiting_pages, while 1 or 0 pages
        // use waiting_page.
        val pages = pdfData.pageSize
        // Status codes reported by the thumbnail loader; other values are ignored
        when (pdfData.status) {
            1 -> {
                val pagesText = if (pages > 1) adapter.activity.getString(R.string.waiting_pages, pages.toString()) else adapter.activity.getString(R.string.waiting_page, pages.toString())
                val dateText = adapter.dateFormat.format(item.modifiedTimestamp)
                holder.statusText.text = formatText(adapter.activity,pagesText, dateText)
                holder.checkIcon.visibility = View.GONE
                holder.progressBar.visibility = View.VISIBLE
                val max = adapter.items.size
                if(position in 0..max-1){
                    // In this state the model stores pageCount 0, not the reported count.
                    val pdfCompressModel = PdfCompressModel(
                        originPath = item.filePath,
                        pageCount = 0,
                        compressState = 1
                    )
                    val list = adapter.pendingItems
                    // An equal pending model is removed before adding, so the list keeps one entry
                    // for this file.
                    if(list.contains(pdfCompressModel)){
                        list.remove(pdfCompressModel)
                    }
                    list.add(pdfCompressModel)
                }
                val sizeT = holder.sizeText
                sizeT.visibility = View.VISIBLE
                // The size is read from disk on each callback; a missing file reads as 0 bytes.
                sizeT.text = DocumentView.formatSize(File(item.filePath).length())

            }

            -1 -> {
                val pagesText = if (pages > 1) adapter.activity.getString(R.string.waiting_pages, pages.toString()) else adapter.activity.getString(R.string.waiting_page, pages.toString())
                val dateText = adapter.dateFormat.format(item.modifiedTimestamp)
                holder.statusText.text = formatText(adapter.activity,pagesText, dateText)
                holder.checkIcon.visibility = View.GONE
                holder.progressBar.visibility = View.GONE
                // A null thumbnail leaves whatever image the row already showed.
                pdfData.thumb?.let { holder.thumbnail.setImageBitmap(it) }
                val max = adapter.items.size
                if(position in 0..max-1){
                    // This is the only status that stores the reported page count in the model.
                    val pdfCompressModel = PdfCompressModel(
                        originPath = item.filePath,
                        pageCount = pages,
                        compressState = -1
                    )
                    val list = adapter.pendingItems
                    if(list.contains(pdfCompressModel)){
                        list.remove(pdfCompressModel)
                    }
                    list.add(pdfCompressModel)
                }

                val sizeT = holder.sizeText
                sizeT.visibility = View.VISIBLE
                sizeT.text = DocumentView.formatSize(File(item.filePath).length())

            }

            -2 -> {
                // In this state the status line shows only the date, without page text.
                holder.statusText.text = adapter.dateFormat.format(item.modifiedTimestamp)
                holder.checkIcon.visibility = View.VISIBLE
                val max = adapter.items.size
                if(position in 0..max-1){
                    val pdfCompressModel = PdfCompressModel(
                        originPath = item.filePath,
                        pageCount = 0,
                        compressState = -2
                    )
                    val list = adapter.pendingItems
                    if(list.contains(pdfCompressModel)){
                        list.remove(pdfCompressModel)
                    }
                    list.add(pdfCompressModel)
                }

                val sizeT = holder.sizeText
                // The size is hidden in this state, unlike statuses 1 and -1.
                sizeT.visibility = View.GONE

            }
        }
    }
}
