package imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/**
 * Puts the server's patch (the erased area, cut to cutedRect of the uploaded image) back into the
 * page: returns a copy of source with patch drawn into cutedRect, scaled to fit it. A rect that
 * lies outside the page or has no area leaves the copy unchanged.
 */
fun refineMaskBlock(patch: Bitmap, source: Bitmap, cutedRect: Rect): Bitmap {
    val result = source.copy(Bitmap.Config.ARGB_8888, true)
    val target = Rect(cutedRect)
    if (target.isEmpty || !target.intersect(0, 0, result.width, result.height)) return result
    Canvas(result).drawBitmap(patch, null, cutedRect, Paint(Paint.FILTER_BITMAP_FLAG))
    return result
}
