package imaging

import android.graphics.Bitmap

/**
 * The thumbnail of [bitmap] that the server filters' previews are made from: the whole picture,
 * scaled so that its longer side is [size] pixels; null when there is no picture.
 */
fun BitmapAiResize(bitmap: Bitmap?, size: Int): Bitmap? {
    bitmap ?: return null
    val scale = size.toFloat() / maxOf(bitmap.width, bitmap.height)
    val width = (bitmap.width * scale).toInt().coerceAtLeast(1)
    val height = (bitmap.height * scale).toInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(bitmap, width, height, true)
}
