/*
 * Refreshes one row's preview. An unbound holder is bound in full; a bound one gets the shared
 * overlay values restored onto its filter, and its filtered bitmap is redrawn with the file's
 * edits and watermark.
 */
package app.batch.adapter

import androidx.core.view.isVisible
import app.ai.file.applyEditToBitmap
import app.filter.AdjustFilterUtils

suspend fun BatchEditAiDocumentAdapter.onBindPreviewJob(position: Int, holder: BatchEditAiDocumentAdapter.ItemViewHolder) {
    val aiFile = items[position]

    val item = holder.filterItem
    // A cachable filter whose loading animation is still showing is left as it is.
    if (item != null && item.isCachable() && holder.loadingAnim.isVisible) {
        return
    }

    if (!holder.bound) {
        bindHolder(holder)
    } else {
        overlays?.let {
            holder.filterItem?.let { filterItem ->
                AdjustFilterUtils.restoreAdjustValues(filterItem, ArrayList(it))
            }
        }

        val bitmap = holder.filterItem?.filteredBitmap ?: return
        val watermark = items[position].getWatermarkData()
        val resultMashup = aiFile.applyEditToBitmap(
            activity,
            watermark,
            bitmap
        )

        holder.imageView.setImageBitmap(resultMashup)
    }
}
