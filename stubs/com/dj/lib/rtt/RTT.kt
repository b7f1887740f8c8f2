package com.dj.lib.rtt

import android.graphics.Bitmap
import kotlin.math.max

/**
 * A stand-in for the native rectangle finder that reads a document's four corners from an edge
 * map, because that native library is not served. It thresholds the edge map and takes, among the
 * strong edge pixels, the ones nearest to each corner of the image (smallest and largest x + y and
 * x - y), which finds a page that stands out from its background.
 */
object RTT {
    /**
     * Returns eight values in pixels of the edge map: top-left x, y, top-right x, y, bottom-left x,
     * y, bottom-right x, y. With no strong edge at all the whole map is returned.
     */
    @JvmStatic
    fun findRectPoint(edges: Bitmap): FloatArray {
        val w = edges.width
        val h = edges.height
        val px = IntArray(w * h)
        edges.getPixels(px, 0, w, 0, 0, w, h)

        var maxValue = 0
        for (c in px) maxValue = max(maxValue, c and 0xff)
        val threshold = max(24, maxValue / 3)

        var tl = -1; var tr = -1; var bl = -1; var br = -1
        var tlV = Int.MAX_VALUE; var trV = Int.MIN_VALUE; var blV = Int.MIN_VALUE; var brV = Int.MIN_VALUE
        for (y in 0 until h) {
            for (x in 0 until w) {
                if ((px[y * w + x] and 0xff) < threshold) continue
                val i = y * w + x
                if (x + y < tlV) { tlV = x + y; tl = i }
                if (x - y > trV) { trV = x - y; tr = i }
                if (y - x > blV) { blV = y - x; bl = i }
                if (x + y > brV) { brV = x + y; br = i }
            }
        }
        if (tl < 0) {
            val r = (w - 1).toFloat()
            val b = (h - 1).toFloat()
            return floatArrayOf(0f, 0f, r, 0f, 0f, b, r, b)
        }
        return floatArrayOf(
            (tl % w).toFloat(), (tl / w).toFloat(),
            (tr % w).toFloat(), (tr / w).toFloat(),
            (bl % w).toFloat(), (bl / w).toFloat(),
            (br % w).toFloat(), (br / w).toFloat()
        )
    }
}
