/*
 * A stand-in for the native perspective-crop library (com.lib.cp), because its native code is not
 * available here. It does the same job with android.graphics: the quadrilateral given by four
 * corners is warped onto an upright rectangle.
 */
package com.lib.cp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Perspective crop. The corners come clockwise, as all callers hand them: top-left, top-right,
 * bottom-right, bottom-left (the stored order with the last two swapped); the result
 * is as wide as the longer of the top and bottom edges and as high as the longer side edge.
 */
object Cp {
    @JvmStatic
    fun crop(bitmap: Bitmap, corners: Array<Point>): Bitmap {
        require(corners.size == 4) { "four corners needed, got ${corners.size}" }
        val (tl, tr, br, bl) = corners
        val width = max(distance(tl, tr), distance(bl, br)).roundToInt().coerceAtLeast(1)
        val height = max(distance(tl, bl), distance(tr, br)).roundToInt().coerceAtLeast(1)
        val from = floatArrayOf(
            tl.x.toFloat(), tl.y.toFloat(), tr.x.toFloat(), tr.y.toFloat(),
            br.x.toFloat(), br.y.toFloat(), bl.x.toFloat(), bl.y.toFloat(),
        )
        val to = floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat())
        val matrix = Matrix()
        if (!matrix.setPolyToPoly(from, 0, to, 0, 4)) {
            throw IllegalArgumentException("corners do not span an area")
        }
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG))
        return result
    }

    @JvmStatic
    fun a(bitmap: Bitmap, corners: Array<Point>): Bitmap = crop(bitmap, corners)

    @JvmStatic
    fun b(bitmap: Bitmap, corners: Array<Point>): Bitmap = crop(bitmap, corners)

    private fun distance(p: Point, q: Point): Double = hypot((p.x - q.x).toDouble(), (p.y - q.y).toDouble())
}
