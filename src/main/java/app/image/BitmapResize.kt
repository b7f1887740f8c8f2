package app.image

import android.graphics.Bitmap

/**
 * A filter thumbnail of [bitmap]: the middle square of the picture, scaled to [size] pixels a
 * side; null when there is no picture.
 */
fun BitmapResize(bitmap: Bitmap?, size: Int): Bitmap? {
    bitmap ?: return null
    val side = minOf(bitmap.width, bitmap.height)
    val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
    return Bitmap.createScaledBitmap(square, size, size, true)
}
