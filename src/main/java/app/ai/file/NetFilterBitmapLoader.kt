/*
 * Loads the stored server-side result for one FilterType: the AI filter, handwriting removal or
 * watermark removal output. Each type is served only from its own file, within maxWidth and
 * maxHeight, with lastEditTime as the cache signature. Any other type, or a type whose file is
 * missing, yields null.
 */
package app.ai.file

import android.content.Context
import android.graphics.Bitmap
import ai.folder.AiFile
import com.bumptech.glide.signature.ObjectKey as CacheKey
import app.filter.FilterType
import app.image.BitmapProcessor

class NetFilterBitmapLoader(
    private val filterType: FilterType,
    private val scanItem: AiFile,
    private val context: Context,
    private val maxWidth: Int?,
    private val maxHeight: Int?
) {

    suspend fun load(): Bitmap? {
        // A type matches only its own file; for example, AI with no AI filter file gives null,
        // even if a handwriting file exists.
        return if (filterType == FilterType.AI && scanItem.hasAiFilterFile(context)) {
            BitmapProcessor.loadBitmap(
                    scanItem.getAiFilterPath(context),
                    context,
                    maxWidth,
                    maxHeight,
                    CacheKey(scanItem.lastEditTime)
            )
        } else if (filterType == FilterType.NO_HANDWRITING && scanItem.hasHandwritingFile(context)) {
            BitmapProcessor.loadBitmap(
                scanItem.getHandwritingPath(context),
                context,
                maxWidth,
                maxHeight,
                CacheKey(scanItem.lastEditTime)
            )
        } else if (filterType == FilterType.REMOVE_WATERMARK && scanItem.hasRmWatermarkFile(context)) {
            BitmapProcessor.loadBitmap(
                    scanItem.getRmWatermarkPath(context),
                    context,
                    maxWidth,
                    maxHeight,
                    CacheKey(scanItem.lastEditTime)
            )
        } else null
    }
}

/** The kept server output of [filterType] for [scanItem], as [NetFilterBitmapLoader.load] gives it. */
suspend fun netFilterBitmapLoader(filterType: FilterType, scanItem: AiFile, context: Context, maxWidth: Int?, maxHeight: Int?): Bitmap? =
    NetFilterBitmapLoader(filterType, scanItem, context, maxWidth, maxHeight).load()
