/*
 * Produces the page bitmap with a signature. When drawSign is true and a sign file exists, that
 * file is loaded directly. Otherwise the preview is loaded, made mutable and has any temporary
 * signature image drawn over it. A failure while drawing the signature is logged, and the preview
 * is returned without it.
 */
package app.ai.file

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import ai.folder.AiFile
import app.bridge2.ErrorLogger
import com.bumptech.glide.signature.ObjectKey as CacheKey
import app.image.BitmapProcessor
import kotlinx.coroutines.CoroutineScope

class SignBitmapLoader(
    private val scanItem: AiFile,
    private val context: Context,
    private val drawSign: Boolean,
    private val maxWidth: Int?,
    private val maxHeight: Int?
) : suspend (CoroutineScope) -> Bitmap? {

    /** Lets the loader be the block handed to withContext. */
    override suspend fun invoke(scope: CoroutineScope): Bitmap? = load()

    suspend fun load(): Bitmap {
        return if (scanItem.hasSignFile(context) && drawSign) {
            BitmapProcessor.loadBitmap(
                    scanItem.getSignPath(context),
                    context,
                    maxWidth,
                    maxHeight,
                    CacheKey(scanItem.lastEditTime)
            )
        } else {
            // Canvas needs a mutable bitmap, so an immutable result is copied to a mutable
            // ARGB_8888 bitmap before drawing.
            val filtered = BitmapProcessor.loadBitmap(
                    scanItem.getPreviewPath(context),
                    context,
                    maxWidth,
                    maxHeight,
                    CacheKey(scanItem.lastEditTime)
            ).let { if (it.isMutable) it else it.copy(Bitmap.Config.ARGB_8888, true) }
            val canvas = Canvas(filtered)
            if (scanItem.hasSignTempFile(context)) {
                try {
                    // The signature is loaded without maxWidth or maxHeight, so its size comes
                    // from loadBitmap's defaults.
                    val signBitmap = BitmapProcessor.loadBitmap(
                            scanItem.getSignTempPath(context),
                            context,
                            signature = CacheKey(scanItem.lastEditTime)
                    )
                    val srcRect = Rect(0, 0, signBitmap.width, signBitmap.height)
                    // The whole signature is stretched over the whole preview; for example, a 500
                    // by 700 signature on a 1000 by 1400 preview is drawn at twice its size.
                    val destRect = Rect(0, 0, filtered.width, filtered.height)
                    canvas.drawBitmap(signBitmap, srcRect, destRect, Paint(Paint.ANTI_ALIAS_FLAG))
                } catch (e: Exception) {
                    ErrorLogger.log("fafgtg", e)
                }
            }
            filtered
        }
    }
}
