package compat

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * The Glide step of a saved signature picture: hands on an ARGB_8888 bitmap of the same size that
 * nothing else shares, so the stroke thickness and colour can be changed in place afterwards.
 */
class SignBitmapTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        result.eraseColor(0)
        Canvas(result).drawBitmap(toTransform, 0f, 0f, null)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(CHARSET))
    }

    override fun equals(other: Any?) = other is SignBitmapTransformation

    override fun hashCode() = ID.hashCode()

    private companion object {
        const val ID = "compat.SignBitmapTransformation"
    }
}
