/*
 * Loads the page's unprocessed bitmap. A stored raw file is used first, at the caller's bounds.
 * Otherwise the processing picture is loaded within bounds clamped to the saved max size and then
 * rotated by its stored degree.
 */
package app.ai.file

import android.content.Context
import android.graphics.Bitmap
import ai.folder.AiFile
import com.bumptech.glide.signature.ObjectKey as CacheKey
import app.image.BitmapProcessor
import app.filedata.AppSettings

class RawBitmapLoader(
    private val scanItem: AiFile,
    private val context: Context,
    private val maxWidth: Int?,
    private val maxHeight: Int?
) {

    suspend fun load(): Bitmap {
        return if (scanItem.hasRawFile(context)) {
            BitmapProcessor.loadBitmap(
                    scanItem.getRawPath(context),
                    context,
                    maxWidth,
                    maxHeight,
                    CacheKey(scanItem.lastEditTime)
            )
        } else {
            if (scanItem.processingPicPath == null)
                // With no processing picture, a blank 100 by 100 bitmap is returned instead of
                // failing.
                return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
            // both sides are limited by the saved max size
            val saveSize = AppSettings.getInstance(context).getSavedMaxSize(context)
            // For example, with a saved size of 2000, a maxWidth of 3000 becomes 2000, a null
            // maxWidth becomes 2000, and 1500 stays 1500.
            val fixedMaxWidth = maxWidth?.let {
                if (maxWidth > saveSize) saveSize else maxWidth
            } ?: saveSize
            val fixedMaxHeight = maxHeight?.let {
                if (maxHeight > saveSize) saveSize else maxHeight
            } ?: saveSize
            val processingBitmap = BitmapProcessor.loadBitmap(
                    scanItem.processingPicPath!!,
                    context,
                    fixedMaxWidth,
                    fixedMaxHeight,
                    CacheKey(scanItem.lastEditTime)
            )
            // A null or zero rotation returns the loaded bitmap without making a rotated copy.
            scanItem.processingRotateDegree?.takeIf {
                it != 0
            }?.run {
                BitmapProcessor.rotate(processingBitmap, toFloat())
            } ?: processingBitmap
        }
    }
}
