/*
 * Prepares one filter's preview bitmap for the batch filter list. A cachable filter whose item
 * needs refreshing gets a bitmap loaded on the IO dispatcher. Any other filter applies its effect
 * to the given bitmap, at the given scale as its level. Any throwable falls back to a plain apply
 * on the source bitmap.
 */
package app.batch.adapter

import ai.folder.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.ai.file.netFilterBitmapLoader
import app.filter2.AutoFilter
import app.filter2.LevelListener
import app.filter.group.BaseGroupAiFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditFilterListAdapter

suspend fun filterCacheJob(
    filter: BaseGroupAiFilter,
    currentItem: AiFile,
    context: Context,
    expectedSize: Int,
    cacheAdapter: BatchEditFilterListAdapter,
    bitmap: Bitmap,
    scale: Float
) {
    try {
        if (filter.isCachable()) {
            if (currentItem.shouldRefresh(context, filter.type)) {
                val cache = context.resources.displayMetrics.widthPixels
                val type = filter.type
                // The loader runs on the IO dispatcher and gets expectedSize for both width and
                // height; a null result falls back to the source bitmap.
                val netBitmap = withContext(Dispatchers.IO) {
                    netFilterBitmapLoader(type, currentItem, context, expectedSize, expectedSize)
                }
                filter.setBitmap(netBitmap ?: bitmap)
            } else {
                if (filter is LevelListener) {
                    filter.setLevel(scale)
                }
                filter.applyBitmap(bitmap, null)
            }
        } else {
            if (filter is AutoFilter) {
                filter.setLevel(scale)
            }
            filter.applyBitmap(bitmap, null)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        filter.applyBitmap(bitmap, null)
    }
}
