/*
 * Builds a page bitmap with its stored group filter and adjustments applied. If filter is false
 * and a filtered file exists, that file is loaded and returned as it is. Otherwise the resized AI
 * image is passed through a filter made from filterData. The image is returned unfiltered when no
 * filter can be built or no adjust params are stored.
 */
package app.ai.file

import android.content.Context
import android.graphics.Bitmap
import ai.folder.AiFile
import com.bumptech.glide.signature.ObjectKey as CacheKey
import app.image.BitmapProcessor
import app.log.Logger2

class FilterBitmapLoader(
    private val filter: Boolean,
    private val context: Context,
    private val maxWidth: Int?,
    private val maxHeight: Int?,
    private val removeWatermark: Boolean,
    private val scanItem: AiFile,
) {

    suspend fun load(): Bitmap? {
        // The return in this branch exits load itself, so a saved filter file skips the let block
        // entirely.
        val groupAiFilter = if (!filter && scanItem.hasFilterFile(context)) {   // return a bitmap of filterFile
            return BitmapProcessor.loadBitmap(
                    scanItem.getFilterPath(context),
                    context,
                    maxWidth,
                    maxHeight,
                    CacheKey(scanItem.lastEditTime)
            )
        } else {
            // A null resize result makes load return null.
            scanItem.resizeAiImage(context, maxWidth, maxHeight) ?: return null
        }.let {
            val staticFilterValues = scanItem.filterData
            val groupFilterType = staticFilterValues?.groupFilterType

            val groupFilter = if (groupFilterType != null) {
                Logger2.createFilter(
                        context,
                        groupFilterType
                )
            } else null

            val adjustFilterValues = scanItem.filterData?.adjustParams

            // Both are required: a known group filter with no adjust params still leaves the image
            // unfiltered.
            if (groupFilter != null && adjustFilterValues != null) {
                for (itm in adjustFilterValues) {
                    groupFilter.setFilterValue(itm.key, itm.value.actualValue)
                }
            } else {
                return@let it
            }

            val filterParams = scanItem.createFilterParams(context, groupFilter.type)

            // With filter true and no output yet for this filter type, the params are enabled and
            // carry removeWatermark; in every other case they are used as created.
            if (filter && !scanItem.hasFilterOutput(context, groupFilter.type)) {
                filterParams?.removeWatermark = removeWatermark
                filterParams?.enabled = true
            }
            groupFilter.applyBitmap(it, filterParams)
            // If the filter produced no bitmap, the unfiltered input is returned.
            groupFilter.filteredBitmap ?: it
        }
        return groupAiFilter
    }
}
