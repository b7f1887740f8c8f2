/*
 * A Glide transformation that, for a nonzero device rotation, turns the whole bitmap instead of
 * cropping it. For any other case it center-crops to the requested size. Only the rotation enters
 * the disk cache key, equals and hashCode, so two instances with the same rotation but different
 * ratios share cached output. An exception during rotation is logged, and the bitmap then falls
 * back to the center crop.
 */
package app.compat

import android.graphics.Bitmap
import android.graphics.Matrix
import app.bridge2.logError
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class CenterRectNoRotateCrop(private val crop: CropRatioDegree?) :
    BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKey)
        messageDigest.update((crop?.deviceRotate ?: 0).toString().toByteArray(Key.CHARSET))
    }

    override fun transform(
        pool: BitmapPool, toTransform: Bitmap, outWidth: Int,
        outHeight: Int,
    ): Bitmap {
        try {
            // A null crop counts as rotation 0, which goes straight to TransformationUtils.centerCrop.
            val deviceRotate: Int = crop?.deviceRotate ?: 0
            if (deviceRotate != 0) {
                val matrix = Matrix()
                if (deviceRotate == 180) {
                    // At 180, mirroring x and then rotating 180 degrees nets out to a vertical
                    // flip.
                    matrix.postScale(-1f, 1f)
                }
                // The !! cannot fail here, because a nonzero rotation implies crop is non-null.
                // Example: rotation 90 gives postRotate(270).
                matrix.postRotate((360 - crop?.deviceRotate!!).toFloat())
                // Returned without TransformationUtils.centerCrop, so outWidth, outHeight and pool are not applied to
                // rotated bitmaps.
                return Bitmap.createBitmap(
                    toTransform, 0, 0, toTransform.width,
                    toTransform.height, matrix, false,
                )
            }
        } catch (e: Exception) {
            "crcbts".logError(e)
        }
        return TransformationUtils.centerCrop(
            pool, toTransform, outWidth,
            outHeight,
        )
    }

    /**
     * Equality and hash depend only on the crop's device rotation.
     */
    override fun equals(other: Any?): Boolean {
        return other is CenterRectNoRotateCrop &&
            (other.crop?.deviceRotate ?: 0) == (crop?.deviceRotate ?: 0)
    }

    override fun hashCode(): Int {
        return 1198216361 + 31 * (crop?.deviceRotate ?: 0)
    }

    companion object {
        private val cacheKey: ByteArray =
            "zalrorio.scan.pdf.scanner.free.utils.CenterRectNoRotateCrop".toByteArray(Key.CHARSET)
    }
}
