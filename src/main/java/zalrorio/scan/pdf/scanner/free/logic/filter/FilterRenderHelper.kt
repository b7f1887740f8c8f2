package zalrorio.scan.pdf.scanner.free.logic.filter

import ai.folder.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.filter.FilterAdapterData
import app.filter.FilterType
import app.filter.group.BaseGroupAiFilter
import app.log.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders the filter screen's pages: the pages' files, their filters and the size the pictures
 * are loaded at; [bindSourceBitmaps] puts the loaded pictures on a page's view.
 */
class FilterRenderHelper(
    val activity: FilterAdjustment,
    val adapter: FilterPicAdapter,
    val aiFiles: List<AiFile>,
    val helper: FilterAdapterData,
    val thumbSize: Int
) {
    /** The context pictures are read with. */
    val document: Context get() = activity
    val scope: CoroutineScope get() = activity
    /** The longest side pictures are loaded at for the pages. */
    val previewSize: Int get() = thumbSize
    val cacheManager = FilterCache()

    /** The filter of each page, made once from the page's filter settings. */
    inner class FilterCache {
        val context: Context get() = activity

        fun getFilter(file: AiFile): BaseGroupAiFilter? {
            helper.itemHolders[file.getFullPath()]?.let { return it.filter }
            val type = file.filterData?.groupFilterType ?: FilterType.ORIGINAL
            val filter = Logger2.createFilter(activity, type)
            helper.itemHolders[file.getFullPath()] = FilterAdapterData.ItemHolder(filter)
            return filter
        }
    }

    /** Shows each page's picture on [holder] unless it was bound to another page meanwhile. */
    suspend fun bindSourceBitmaps(
        holder: FilterPicAdapter.FilterViewHolder,
        tag: String,
        pages: List<Pair<AiFile, Pair<BaseGroupAiFilter, Bitmap>>>
    ) {
        withContext(Dispatchers.Main) {
            if (holder.itemView.tag != tag) return@withContext
            pages.forEachIndexed { index, (_, filterBitmap) ->
                holder.paperLayout.setPageBitmap(index, filterBitmap.second)
            }
        }
    }
}
