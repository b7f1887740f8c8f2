package app.pack

import android.graphics.Rect
import app.compat.CropRatioDegree
import kotlin.math.roundToInt

/**
 * One strictly increasing clock for the whole process: callers read the last stamp handed out,
 * and store the next one (the current time, or the last stamp plus one within the same
 * millisecond). The stamp is shared under several names. Also holds the small comparison and
 * crop-ratio helpers that sit beside it.
 */
object MonotonicClock {
    /** The last stamp handed out, in milliseconds. */
    @JvmField
    @Volatile
    var lastTime: Long = 0L

    @JvmStatic
    var lastTimestamp: Long
        get() = lastTime
        set(value) { lastTime = value }

    @JvmStatic
    var lastTimeMillis: Long
        get() = lastTime
        set(value) { lastTime = value }

    @JvmStatic
    var lastMillis: Long
        get() = lastTime
        set(value) { lastTime = value }

    @JvmStatic
    var lastTick: Long
        get() = lastTime
        set(value) { lastTime = value }

    @JvmStatic
    var lastTimeMonotonic: Long
        get() = lastTime
        set(value) { lastTime = value }

    @JvmStatic
    var lastValue: Long
        get() = lastTime
        set(value) { lastTime = value }

    /** The current time, made later than every stamp handed out before. */
    @JvmStatic
    @Synchronized
    fun now(): Long {
        val current = System.currentTimeMillis()
        val next = if (current > lastTime) current else lastTime + 1
        lastTime = next
        return next
    }

    /** Compares [a] with [b]; null sorts first. */
    @JvmStatic
    fun <T : Comparable<*>> compare(a: T?, b: T?): Int = kotlin.comparisons.compareValues(a, b)

    @JvmStatic
    fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int = kotlin.comparisons.compareValues(a, b)

    /**
     * The width-to-height ratio of the stroke [rect] as the preview shows it: a preview turned by
     * a quarter turn ([previewRotate] of 90 or 270 degrees) swaps the sides.
     */
    @JvmStatic
    fun toCropRatio(rect: Rect, previewRotate: Float, deviceRotate: Int): CropRatioDegree {
        val width = rect.width().toFloat()
        val height = rect.height().toFloat()
        val quarterTurn = (previewRotate.roundToInt() / 90) % 2 != 0
        val ratio = if (quarterTurn) height / width else width / height
        return CropRatioDegree(ratio, deviceRotate)
    }

    /** The asset-pack component holder of this process. */
    @JvmStatic
    fun holder(context: android.content.Context): PackComponentHolder = PackComponentHolder.of(context)
}
