/*
 * Produces the cropped page bitmap. If a crop file is saved, it is loaded within maxWidth and
 * maxHeight, with lastEditTime passed as the cache signature. Otherwise the AI image is loaded and
 * cut to its crop points. On failure it falls back to either the uncropped image or a simpler
 * point crop.
 */
package app.ai.file

import android.content.Context
import android.graphics.Bitmap
import com.lib.cp.Cp
import ai.folder.AiFile
import app.imagecrop.CropData
import com.bumptech.glide.signature.ObjectKey as CacheKey
import app.image.BitmapProcessor
import app.bridge2.ErrorLogger

class CropBitmapLoader(
    private val scanItem: AiFile,
    private val context: Context,
    private val maxWidth: Int?,
    private val maxHeight: Int?
) {

    suspend fun load(): Bitmap {
        return if (scanItem.hasCropFile(context)) {
            BitmapProcessor.loadBitmap(
                    scanItem.getCropPath(context),
                    context,
                    maxWidth,
                    maxHeight,
                    CacheKey(scanItem.lastEditTime)
            )
        } else {
            val originBitmap =
                scanItem.cropAiImageAsync(context, maxWidth, maxHeight)
            // The crop points are converted using the loaded bitmap's own width and height, so
            // they match its pixels even when maxWidth or maxHeight shrank it; the indexing below
            // needs at least four points.
            val points = CropData.toPixelPoints(scanItem, originBitmap.width, originBitmap.height)
            // Out-of-memory failures return the uncropped image; any other throwable falls back
            // to cropByPoints.
            try {
                // Cp.crop gets the points reordered as 0, 1, 3, 2, while the cropByPoints
                // fallbacks receive the list in its original order.
                return Cp.crop(
                    originBitmap, arrayOf(
                        points[0],
                        points[1],
                        points[3],
                        points[2]
                    )
                )
            } catch (e: OutOfMemoryError) {
                ErrorLogger.log("afucifg", e)
                originBitmap
            } catch (e: RuntimeException) {
                ErrorLogger.log("afureifg", e)
                BitmapProcessor.cropByPoints(originBitmap, points)
            } catch (e: Exception) {
                ErrorLogger.log("gcfutbccp", e)
                BitmapProcessor.cropByPoints(originBitmap, points)
            } catch (e: Throwable) {
                ErrorLogger.log("afuccifg", e)
                BitmapProcessor.cropByPoints(originBitmap, points)
            }
        }
    }
}
