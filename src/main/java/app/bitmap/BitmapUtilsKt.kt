package app.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

/**
 * Both extensions may return the receiver itself instead of a copy, so the result can be the same
 * object as the source.
 */
object BitmapUtils {

    @JvmStatic
    @JvmName("toArgb8888Of")
    fun toArgb8888(bitmap: Bitmap): Bitmap = bitmap.toArgb8888()

    @JvmStatic
    @JvmName("makeEvenSizeOf")
    fun makeEvenSize(bitmap: Bitmap): Bitmap = bitmap.makeEvenSize()

    @JvmStatic
    fun Bitmap.toArgb8888(): Bitmap {
        if (this.config == Bitmap.Config.ARGB_8888) {
            return this
        }
        // Same width and height as the source, drawn at the origin with no paint.
        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        canvas.drawBitmap(this, 0f, 0f, null)
        return newBitmap
    }

    // Scales the bitmap up by one pixel on each odd side so both dimensions become even;
    // falls back to the source bitmap if scaling fails (e.g. out of memory).
    @JvmStatic
    fun Bitmap.makeEvenSize(): Bitmap {
        try {
            var newW = width
            var newH = height
            if (newW % 2 != 0) {
                newW += 1
            }
            if (newH % 2 != 0) {
                newH += 1
            }
            // Both sides are already even, so the receiver is returned and no copy is made.
            if (newW == width && newH == height) {
                return this
            }

            // For example, 101x50 becomes 102x50, with scaleW = 102/101 ≈ 1.0099 and scaleH = 1.0.
            val scaleW = newW.toFloat() / width.toFloat()
            val scaleH = newH.toFloat() / height.toFloat()
            val matrix = Matrix()
            matrix.postScale(scaleW, scaleH)
            return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
        } catch (e: Error) {
            return this
        }
    }
}

/** The receiver with both sides even, as BitmapUtils.makeEvenSize. */
fun Bitmap.makeEvenSize(): Bitmap = BitmapUtils.makeEvenSize(this)
