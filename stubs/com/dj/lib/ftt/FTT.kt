package com.dj.lib.ftt

import android.content.Context
import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.min

/**
 * A stand-in for the native document-enhancement library (a JNI filter that cleans a photographed
 * page in place), because that library is not served. It does the same job plainly: it estimates
 * the paper's lighting from a coarse grid of the brightest values, divides it out (evening shadows
 * and a tinted paper to white) and stretches the contrast. Mode 0 gives the crisp document look,
 * mode 1 a milder one that keeps more of the colours.
 */
object FTT {
    /** Side of one lighting cell, in pixels of the bitmap. */
    private const val CELL = 32

    /**
     * Enhances the bitmap in place. Returns false when it cannot be written (null, recycled or
     * immutable) and leaves it unchanged.
     */
    @JvmStatic
    fun filterBitmap(context: Context?, bitmap: Bitmap?, mode: Int): Boolean {
        if (bitmap == null || bitmap.isRecycled || !bitmap.isMutable) return false
        val w = bitmap.width
        val h = bitmap.height
        if (w == 0 || h == 0) return false
        val px = IntArray(w * h)
        bitmap.getPixels(px, 0, w, 0, 0, w, h)

        // Paper brightness per cell and channel: the brightest value in the cell.
        val cw = (w + CELL - 1) / CELL
        val ch = (h + CELL - 1) / CELL
        val bg = Array(3) { IntArray(cw * ch) { 1 } }
        for (y in 0 until h) {
            for (x in 0 until w) {
                val c = px[y * w + x]
                val i = (y / CELL) * cw + x / CELL
                bg[0][i] = max(bg[0][i], (c shr 16) and 0xff)
                bg[1][i] = max(bg[1][i], (c shr 8) and 0xff)
                bg[2][i] = max(bg[2][i], c and 0xff)
            }
        }

        // Cells darker than this are not paper (a dark surround or a photo), so they are not
        // brightened to white.
        var paper = 1
        for (g in bg) for (v in g) paper = max(paper, v)
        val floor = paper * 0.6f

        val gamma = if (mode == 0) 2.0 else 1.3
        val lut = IntArray(256) { v -> (255.0 * Math.pow(v / 255.0, gamma)).toInt() }
        for (y in 0 until h) {
            // Lighting is read bilinearly between cell centres so that no cell edges show.
            val fy = min(max((y - CELL / 2f) / CELL, 0f), (ch - 1).toFloat())
            val y0 = fy.toInt()
            val y1 = min(y0 + 1, ch - 1)
            val ty = fy - y0
            for (x in 0 until w) {
                val fx = min(max((x - CELL / 2f) / CELL, 0f), (cw - 1).toFloat())
                val x0 = fx.toInt()
                val x1 = min(x0 + 1, cw - 1)
                val tx = fx - x0
                val c = px[y * w + x]
                var out = c and 0xff000000.toInt()
                for (k in 0 until 3) {
                    val g = bg[k]
                    val light = (g[y0 * cw + x0] * (1 - tx) + g[y0 * cw + x1] * tx) * (1 - ty) +
                            (g[y1 * cw + x0] * (1 - tx) + g[y1 * cw + x1] * tx) * ty
                    val v = (c shr (16 - 8 * k)) and 0xff
                    val n = min(255, (v * 255f / max(light, floor)).toInt())
                    out = out or (lut[n] shl (16 - 8 * k))
                }
                px[y * w + x] = out
            }
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h)
        return true
    }
}
