/*
 * Applies one thumbnail-cache result to the merge row it was requested for. Each instance records
 * its holder and file in a shared weak map when created. A rebind of the same holder overwrites
 * that entry, so onResult compares by identity and ignores results for a file the row no longer
 * shows. The status then decides which views change.
 */
package app.merge.sort

import android.annotation.SuppressLint
import androidx.core.view.isVisible
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.combineText
import java.util.WeakHashMap

class PageLoadCallback(
    private val adapter: MergeSortAdapter,
    private val holder: MergeSortAdapter.ItemViewHolder,
    private val item: MediaFileModel
) : PdfThumbnailCache.ThumbnailCallback {

    init {
        // Overwrites any earlier pairing for this holder. Weak keys let holders that have been
        // collected drop out of the map.
        boundItems[holder] = item
    }

    @SuppressLint("SetTextI18n")
    override fun onResult(pdfData: PdfData) {
        // The row may have been bound to another file since this callback was created.
        if (boundItems[holder] !== item) return
        val context = adapter.activity

        // Any status other than -2, -1 or 1 changes nothing and leaves the loading view visible.
        when (pdfData.status) {
            -2 -> {
                val modifiedDate = item.modifiedTimestamp

                // This status sets only the date; page count, thumbnail and spinner are left
                // unchanged.
                holder.dateText.text = adapter.dateFormat.format(modifiedDate)

                holder.loadingView.isVisible = false
            }
            -1 -> {
                val pageSize = pdfData.pageSize
                val pagesText =
                    if (pageSize <= 1) {
                        context.getString(R.string.common_page_count_single, pageSize.toString())
                    } else {
                        context.getString(R.string.common_page_count, pageSize.toString())
                    }

                val date = adapter.dateFormat.format(item.modifiedTimestamp)

                holder.dateText.text =
                    combineText(
                        context,
                        pagesText,
                        date
                    )

                holder.loadingView.isVisible = false
                holder.spinner.isVisible = false

                // The thumbnail is set only when the result carries a bitmap.
                pdfData.thumb?.also {
                    holder.thumbnail.setImageBitmap(it)
                }
            }
            1 -> {
                val pageSize = pdfData.pageSize
                val pagesText =
                    if (pageSize <= 1) {
                        context.getString(R.string.common_page_count_single, pageSize.toString())
                    } else {
                        context.getString(R.string.common_page_count, pageSize.toString())
                    }

                val date = adapter.dateFormat.format(item.modifiedTimestamp)

                holder.dateText.text =
                    combineText(
                       context,
                       pagesText,
                       date
                    )

                holder.loadingView.isVisible = false
                // Same text as status -1, but this case shows the spinner view and sets no
                // thumbnail.
                holder.spinner.isVisible = true
            }
        }
    }

    private companion object {
        private val boundItems = WeakHashMap<MergeSortAdapter.ItemViewHolder, MediaFileModel>()
    }
}
