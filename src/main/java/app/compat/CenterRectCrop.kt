/*
 * A Glide bitmap transformation that first trims an image along one edge to a width-to-height
 * ratio, with the device rotation choosing which side is kept, and then lets Glide's center crop
 * scale it to the requested size. CropRatioDegree supplies the ratio and the rotation. Both values
 * feed updateDiskCacheKey, equals and hashCode, so cached results for different crops stay apart.
 * Any exception while trimming is logged, and the untrimmed source is center-cropped instead.
 */
package app.compat

import android.graphics.Bitmap
import android.graphics.Rect
import app.bridge2.logError
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops the source to crop.ratio, width over height, then passes it to TransformationUtils.centerCrop. A null crop passes
 * the source through uncropped.
 */
class CenterRectCrop(private val crop: CropRatioDegree?) : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKey)
        // Both values are digested as text, for example "0.75:90". A null crop digests as
        // "null:null".
        messageDigest.update("${crop?.ratio}:${crop?.deviceRotate}".toByteArray(Key.CHARSET))
    }

    // Crops the source to the target ratio first; the device rotation decides which edge is kept
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int,
                           outHeight: Int): Bitmap {
        crop?.let {
            try {
                val ratio = it.ratio
                val sourceW = toTransform.width
                val sourceH = toTransform.height
                val deviceRotate = it.deviceRotate
                // At rotation 0 or 180 the height is trimmed. Example with ratio 0.75 and a
                // 600x1000 source: 0.6 < 0.75, so targetH = 800. Rotation 0 keeps rows 0 to 800,
                // and rotation 180 keeps rows 200 to 1000.
                if (deviceRotate % 180 == 0) {
                    if (sourceW / sourceH.toFloat() >= ratio) {
                        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
                    }
                    val atBottom = deviceRotate == 180
                    // The toInt conversion truncates, so the kept height rounds down.
                    val targetH = (sourceW / ratio).toInt()
                    if (targetH <= sourceH) {
                        val crop = Rect(0, if (atBottom) sourceH - targetH else 0, sourceW,
                            if (atBottom) sourceH else targetH)
                        return TransformationUtils.centerCrop(pool, Bitmap.createBitmap(toTransform, crop.left, crop.top, crop.width(), crop.height()), outWidth, outHeight)
                    }
                } else {
                    // At any other rotation the width is trimmed. Example with ratio 0.75 and a
                    // 1000x600 source: 1.67 > 0.75, so targetW = 450. Rotation 90 keeps columns
                    // 550 to 1000, and any other rotation keeps columns 0 to 450.
                    if (sourceW / sourceH.toFloat() <= ratio) {
                        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
                    }
                    val atRight = deviceRotate == 90
                    val targetW = (sourceH * ratio).toInt()
                    if (targetW <= sourceW) {
                        val crop = Rect(if (atRight) sourceW - targetW else 0, 0,
                            if (atRight) sourceW else targetW, sourceH)
                        return TransformationUtils.centerCrop(pool, Bitmap.createBitmap(toTransform, crop.left, crop.top, crop.width(), crop.height()), outWidth, outHeight)
                    }
                }
            } catch (e: Exception) {
                "crcbts".logError(e)
            }
        }
        // Reached when crop is null, when an exception was caught, or when the computed edge
        // exceeds the source.
        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
    }

    /**
     * Equality, hash and digest include the crop ratio and rotation, so each crop has its own cache key.
     */
    override fun equals(other: Any?): Boolean {
        return other is CenterRectCrop && other.crop?.ratio == crop?.ratio &&
                other.crop?.deviceRotate == crop?.deviceRotate
    }

    override fun hashCode(): Int {
        return 31 * (31 * -2008643315 + crop?.ratio.hashCode()) + crop?.deviceRotate.hashCode()
    }

    companion object {
        private val cacheKey =
            "zalrorio.scan.pdf.scanner.free.utils.CenterRectCrop".toByteArray(Key.CHARSET)
    }
}
