/*
 * Prepares one filter group's preview for a file. If the group is cachable and the file already
 * has output for its type, that output is loaded, scaled and set directly. Otherwise the group is
 * given a level, taken from the paired value or from the adapter's AI-score classification, and
 * renders from the current bitmap. Any failure falls back to rendering the current bitmap.
 */
package app.filter

import android.graphics.Bitmap
import app.filter.group.BaseGroupAiFilter
import app.image.BitmapProcessor
import app.image.LongHolder
import app.filter2.AutoFilter
import app.filter2.LevelListener
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterListAdapter

suspend fun cacheNetBitmap(
    baseItem: BaseGroupAiFilter,
    file: AiFile,
    filterAdjustment: FilterAdjustment,
    bitmapCurrent: Bitmap,
    pairedSkipValue: Float?,
    filterListAdapter: FilterListAdapter
) {
    try {
        if (baseItem.isCachable() && file.hasFilterOutput(
                filterAdjustment,
                baseItem.type
            )
        ) {
            val w = filterAdjustment.resources.displayMetrics.widthPixels
            // Only the NO, NO_WATERMARK and AI types have a stored output path. Any other type
            // yields null, and the current bitmap is used.
            val filter2 = when (baseItem.type) {

                FilterType.NO -> {
                    file.getHandwritingPath(filterAdjustment)
                }
                FilterType.NO_WATERMARK -> {
                    file.getRmWatermarkPath(filterAdjustment)
                }
                FilterType.AI -> {
                    file.getAiFilterPath(filterAdjustment)
                }

                else -> {
                    null
                }
            }

            // Falls back to the current bitmap when the cached output can't be loaded or scaled
            val filterBitmap = if (filter2 != null) {
                // Here w is the screen width in pixels. The file is processed with w/2 and w, and
                // then passed to scaleBitmap with w/4.
                val source = BitmapProcessor.process(filter2, filterAdjustment, w / 2, w, LongHolder(file.lastEditTime))
                source?.let {
                    BitmapProcessor.scaleBitmap(
                        it,
                        w / 4
                    )
                } ?: bitmapCurrent
            } else bitmapCurrent
            baseItem.setBitmap(filterBitmap)
        } else {
            // Cachable groups take the level through LevelListener, and the others through
            // AutoFilter. A group that implements neither gets no level but is still rendered.
            if (baseItem.isCachable()) {
                (baseItem as? LevelListener)?.setLevel(
                    pairedSkipValue
                        ?: FilterListAdapter.classifyAiScore(filterListAdapter, file)
                )
            } else {
                (baseItem as? AutoFilter)?.setLevel(
                    pairedSkipValue
                        ?: FilterListAdapter.classifyAiScore(filterListAdapter, file)
                )
            }
            baseItem.applyBitmap(bitmapCurrent, null)
        }
    } catch (e: Throwable) {
        // Catches any Throwable, so a failed load still leaves the group rendering the current
        // bitmap.
        e.printStackTrace()
        baseItem.applyBitmap(bitmapCurrent, null)
    }
}
