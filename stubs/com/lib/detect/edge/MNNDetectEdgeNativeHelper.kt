package com.lib.detect.edge

import android.graphics.Bitmap
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A stand-in for the native MNN document-edge model (libmnn plus its edge network), because that
 * native library and its model are not served. It keeps the same calls: a session is opened on the
 * model file, and processImageWithMNN turns a photo into an edge map, here by a plain Sobel
 * gradient on a downscaled grey image. com.dj.lib.rtt.RTT reads the corners from that map.
 */
object MNNDetectEdgeNativeHelper {
    /** Longest side of the edge map; the detector works on a small copy of the photo. */
    private const val MAP_SIZE = 256

    private val sessions = ConcurrentHashMap<Long, String>()
    private val nextHandle = AtomicLong(1L)

    /** Opens a session on the model file; 0 when the file is not there. */
    @JvmStatic
    fun initSession(modelPath: String): Long {
        if (!File(modelPath).isFile) return 0L
        val handle = nextHandle.getAndIncrement()
        sessions[handle] = modelPath
        return handle
    }

    @JvmStatic
    fun releaseSession(session: Long) {
        sessions.remove(session)
    }

    /**
     * Returns the edge map of the bitmap (white edges on black, at most MAP_SIZE on its longest
     * side), or null when the session is not open.
     */
    @JvmStatic
    fun processImageWithMNN(session: Long, bitmap: Bitmap): Bitmap? {
        if (!sessions.containsKey(session)) return null
        val scale = min(1f, MAP_SIZE.toFloat() / max(bitmap.width, bitmap.height))
        val w = max(3, (bitmap.width * scale).toInt())
        val h = max(3, (bitmap.height * scale).toInt())
        val src = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(src, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        // Grey value per cell, averaged over the source pixels the cell covers.
        val grey = FloatArray(w * h)
        val count = IntArray(w * h)
        for (y in 0 until bitmap.height) {
            val gy = min(h - 1, (y * h) / bitmap.height)
            for (x in 0 until bitmap.width) {
                val gx = min(w - 1, (x * w) / bitmap.width)
                val c = src[y * bitmap.width + x]
                val r = (c shr 16) and 0xff
                val g = (c shr 8) and 0xff
                val b = c and 0xff
                grey[gy * w + gx] += 0.299f * r + 0.587f * g + 0.114f * b
                count[gy * w + gx]++
            }
        }
        for (i in grey.indices) if (count[i] > 0) grey[i] /= count[i]

        val out = IntArray(w * h) { 0xff000000.toInt() }
        for (y in 1 until h - 1) {
            for (x in 1 until w - 1) {
                fun p(dx: Int, dy: Int) = grey[(y + dy) * w + x + dx]
                val gx = p(1, -1) + 2 * p(1, 0) + p(1, 1) - p(-1, -1) - 2 * p(-1, 0) - p(-1, 1)
                val gy = p(-1, 1) + 2 * p(0, 1) + p(1, 1) - p(-1, -1) - 2 * p(0, -1) - p(1, -1)
                val m = min(255, ((abs(gx) + abs(gy)) / 4f).toInt())
                out[y * w + x] = (0xff shl 24) or (m shl 16) or (m shl 8) or m
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
    }
}
