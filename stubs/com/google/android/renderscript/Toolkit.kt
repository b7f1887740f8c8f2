package com.google.android.renderscript

import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.min

/**
 * A stand-in for the app's build of the RenderScript replacement toolkit (a native library whose
 * obfuscated entry point `a` turns a camera preview frame into a bitmap), because that build is not
 * served. It converts an NV21 frame to ARGB, turns it a quarter clockwise when the frame and the
 * view it is shown in differ in orientation (the back camera's sensor lies landscape), and crops
 * it centred to the view's aspect ratio, so that fractions of the view are fractions of the bitmap.
 */
object Toolkit {
    @JvmStatic
    fun a(nv21: ByteArray, width: Int, height: Int, viewWidth: Int, viewHeight: Int): Bitmap {
        val rotate = viewWidth > 0 && viewHeight > 0 && (viewWidth > viewHeight) != (width > height)
        val rw = if (rotate) height else width
        val rh = if (rotate) width else height
        // Centred crop of the (rotated) frame to the view's aspect ratio.
        var cw = rw
        var chh = rh
        if (viewWidth > 0 && viewHeight > 0) {
            if (rw.toLong() * viewHeight > rh.toLong() * viewWidth) {
                cw = max(1, (rh.toLong() * viewWidth / viewHeight).toInt())
            } else {
                chh = max(1, (rw.toLong() * viewHeight / viewWidth).toInt())
            }
        }
        val ox = (rw - cw) / 2
        val oy = (rh - chh) / 2
        val out = IntArray(cw * chh)
        val frameSize = width * height
        for (y in 0 until chh) {
            for (x in 0 until cw) {
                val rx = x + ox
                val ry = y + oy
                // Position in the sensor frame of this rotated pixel.
                val sx = if (rotate) ry else rx
                val sy = if (rotate) height - 1 - rx else ry
                val lum = (nv21[sy * width + sx].toInt() and 0xff) - 16
                val uv = frameSize + (sy shr 1) * width + (sx and 1.inv())
                val v = (nv21[uv].toInt() and 0xff) - 128
                val u = (nv21[uv + 1].toInt() and 0xff) - 128
                val y1192 = 1192 * max(0, lum)
                val r = clamp((y1192 + 1634 * v) shr 10)
                val g = clamp((y1192 - 833 * v - 400 * u) shr 10)
                val b = clamp((y1192 + 2066 * u) shr 10)
                out[y * cw + x] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return Bitmap.createBitmap(out, cw, chh, Bitmap.Config.ARGB_8888)
    }

    private fun clamp(v: Int): Int = min(255, max(0, v))
}
