/*
 * Builds a bitmap the size of rect by scaling source and mask to it and multiplying each source
 * pixel's alpha by the mask pixel's low byte, keeping the source RGB. Any Exception is printed and
 * yields null, such as the IllegalArgumentException createScaledBitmap throws for a zero width or
 * height.
 */
package app.removebg.listeners

import android.graphics.Bitmap
import android.graphics.Rect

fun patchBitmap(rect: Rect, source: Bitmap, mask: Bitmap): Bitmap? {
    var patched: Bitmap?

    try {
        val w = rect.width();
        val h = rect.height();
        val scaledSource = Bitmap.createScaledBitmap(source, w, h, true);
        val scaledMask = Bitmap.createScaledBitmap(mask, w, h, true);
        val patchedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        val buffSize = w * h;
        val maskPixels = IntArray(buffSize);
        val sourcePixels = IntArray(buffSize);
        val patchedPixels = IntArray(buffSize);
        scaledMask.getPixels(maskPixels, 0, w, 0, 0, w, h);
        scaledSource.getPixels(sourcePixels, 0, w, 0, 0, w, h);
        var i = 0;
        while (i < buffSize) {
            val maskPixel = maskPixels[i];
            val sourcePixel = sourcePixels[i];
            // Source alpha is scaled by the mask's low (blue) channel; the source colour is kept
            val alpha = ((sourcePixel ushr 24) and 0xFF) * (maskPixel and 0xFF) / 255;
            patchedPixels[i] =
                ((alpha shl 24) or (((sourcePixel ushr 16) and 0xFF) shl 16) or (((sourcePixel ushr 8) and 0xFF) shl 8) or (sourcePixel and 0xFF));
            i = i + 1;
        }
        patchedBitmap.setPixels(patchedPixels, 0, w, 0, 0, w, h);
        patched = patchedBitmap;
    } catch (e: Exception) {
        e.printStackTrace();
        patched = null;
    }
    return patched;
}
