/*
 * Produces a cropped copy of the task's image and writes it to file. The source is rawPath if it
 * is set, otherwise processPath, and only the processPath image is rotated by processRotate; with
 * neither path set, nothing is written. Four normalized corner points are scaled to pixels and
 * passed to Cp.a in a reordered sequence. An exception there falls back to
 * BitmapProcessor.cropBitmap with the original order. A null bitmap at any stage skips the save
 * without an error.
 */
package app.ai.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import app.bridge2.ErrorLogger
import app.image.LongHolder
import app.image.BitmapProcessor
import app.pack.MonotonicClock
import com.lib.cp.Cp
import java.io.File

class CreateTempCropFileCoroutine(
    private val task: RaiFilterData,
    private val context: Context,
    private val file: File
) {

    suspend operator fun invoke() {
        val bitmap: Bitmap? = if (task.cropData.rawPath.isNotEmpty()) {
            // strictly increasing timestamp, used as the load signature
            var now = System.currentTimeMillis()
            val last = MonotonicClock.lastTimestamp
            // MonotonicClock is shared state. If two loads fall in the same millisecond, say last
            // 1000 and now 1000, the second load gets 1001, so back-to-back loads get distinct
            // signatures.
            if (now > last) {
                MonotonicClock.lastTimestamp = now
            } else {
                now = last + 1L
                MonotonicClock.lastTimestamp = now
            }
            val signature = LongHolder(now)
            BitmapProcessor.loadBitmap(
                task.cropData.rawPath,
                context,
                null,
                null,
                signature
            )
        } else if (task.cropData.processPath.isNotEmpty()) {
            var b: Bitmap?
            var now = System.currentTimeMillis()
            val last = MonotonicClock.lastTimestamp
            if (now > last) {
                MonotonicClock.lastTimestamp = now
            } else {
                now = last + 1L
                MonotonicClock.lastTimestamp = now
            }
            val signature = LongHolder(now)
            b = BitmapProcessor.loadBitmap(
                task.cropData.processPath,
                context,
                null,
                null,
                signature
            )
            b?.let {
                // Rotation applies only when processRotate is non-null and non-zero.
                task.cropData.processRotate?.also { r ->
                    if (r != 0) {
                        b = BitmapProcessor.rotateBitmap(it, r.toFloat())
                    }
                }
            }
            b
        } else {
            null
        }
        bitmap?.let {
            val w = it.width
            val h = it.height
            // cropPointList must hold at least eight values, an x and a y for each corner, in 0 to
            // 1. With w 1000 and h 800, the pair 0.5, 0.25 gives pixel 500, 200. Fewer values
            // throw outside any catch here.
            val cropPoints = task.cropData.cropPointList
            val points = ArrayList<Point>()
            //(0~1)
            repeat(4) {
                points.add(Point((cropPoints[it * 2] * w).toInt(), (cropPoints[it * 2 + 1] * h).toInt()))
            }
            val pts = arrayOf(
                points[0],
                points[1],
                points[3],
                points[2]
            )
            // RuntimeException is caught first and logged; both it and checked exceptions fall
            // back to cropBitmap.
            val bitmap: Bitmap? = try {
                Cp.a(it, pts)
            } catch (rte: RuntimeException) {
                ErrorLogger.logException("aftrcifg", rte)
                BitmapProcessor.cropBitmap(it, points)
            } catch (e: Exception) {
                ErrorLogger.logException("ccpficp", e)
                BitmapProcessor.cropBitmap(it, points)
            }
            bitmap?.let {
                BitmapProcessor.saveBitmap(it, file.absolutePath, 75)
            }
        }
    }

}
