/*
 * Crops one image to the quadrilateral stored in raiFilterData and saves it to file with quality
 * 75. The source is rawPath when set, or else processPath rotated by processRotate; with neither,
 * nothing is written. Each load gets a strictly increasing timestamp as its cache signature,
 * shared through TimestampGenerator. The crop tries Cp.a first and uses
 * BitmapProcessor.fallbackCrop when that throws.
 */
package app.ai.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import app.bitmap.BitmapUtils
import app.bridge2.ErrorLogger
import app.image.BitmapProcessor
import app.image.LongHolder as CacheSignature
import app.pack.MonotonicClock as TimestampGenerator
import com.lib.cp.Cp
import java.io.File
import kotlinx.coroutines.CoroutineScope

class TempCropFileWorker(
    private val raiFilterData: RaiFilterData,
    private val context: Context,
    private val file: File,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val data = raiFilterData.data
    val originalBitmap: Bitmap
    originalBitmap = if (data.rawPath.isNotEmpty()) {
      // Timestamp that strictly increases between calls
      var currentTimeMillis = System.currentTimeMillis()
      val lastTimestamp = TimestampGenerator.lastTimestamp
      // Example: if now is 1000 and the last value was 1000, this uses 1001 and stores it, so two
      // loads in the same millisecond still get different signatures.
      if (currentTimeMillis > lastTimestamp) {
        TimestampGenerator.lastTimestamp = currentTimeMillis
      } else {
        currentTimeMillis = lastTimestamp + 1L
        TimestampGenerator.lastTimestamp = currentTimeMillis
      }
      BitmapProcessor.loadBitmap(data.rawPath, context, null, null, CacheSignature(currentTimeMillis))
    } else if (data.processPath.isNotEmpty()) {
      // Same timestamp step as the rawPath branch.
      var currentTimeMillis = System.currentTimeMillis()
      val lastTimestamp = TimestampGenerator.lastTimestamp
      if (currentTimeMillis > lastTimestamp) {
        TimestampGenerator.lastTimestamp = currentTimeMillis
      } else {
        currentTimeMillis = lastTimestamp + 1L
        TimestampGenerator.lastTimestamp = currentTimeMillis
      }
      var processBitmap = BitmapProcessor.loadBitmap(data.processPath, context, null, null, CacheSignature(currentTimeMillis))

      // Only the processed image carries a rotation
      val processRotate = data.processRotate
      // A null or zero rotation skips the extra bitmap; for example, 90 is passed on as 90f.
      if (processRotate != null && processRotate.toInt() != 0) {
        processBitmap = BitmapProcessor.rotate(processBitmap, processRotate.toFloat())
      }
      processBitmap
    } else {
      // With neither path set, the method returns without creating the file.
      return
    }
    var newBitmap: Bitmap? = originalBitmap

    // Corners are scaled by the loaded, possibly rotated, bitmap's size, so the stored values are
    // fractions of it.
    val bitmapWidth = originalBitmap.getWidth()
    val bitmapHeight = originalBitmap.getHeight()
    // Must hold at least eight values as x,y pairs, or indexing throws here outside the try below.
    // Example: 0.25 on an 800-pixel-wide bitmap gives x = 200.
    val pointFixedList = data.cropPointList
    val pointList = ArrayList<Point>()
    val point1 = Point(
        (pointFixedList[0].toFloat() * bitmapWidth).toInt(),
        (pointFixedList[1].toFloat() * bitmapHeight).toInt()
    )
    val point2 = Point(
        (pointFixedList[2].toFloat() * bitmapWidth).toInt(),
        (pointFixedList[3].toFloat() * bitmapHeight).toInt()
    )
    val point3 = Point(
        (pointFixedList[4].toFloat() * bitmapWidth).toInt(),
        (pointFixedList[5].toFloat() * bitmapHeight).toInt()
    )
    val point4 = Point(
        (pointFixedList[6].toFloat() * bitmapWidth).toInt(),
        (pointFixedList[7].toFloat() * bitmapHeight).toInt()
    )
    pointList.add(point1)
    pointList.add(point2)
    pointList.add(point3)
    pointList.add(point4)
    // The first attempt gets the corners in order 0, 1, 3, 2, while the fallback gets the list in
    // stored order.
    val pointArr = arrayOf(pointList[0], pointList[1], pointList[3], pointList[2])

    // RuntimeException is caught first and logged under its own tag; both branches then use the
    // fallback crop.
    try {
      newBitmap = Cp.a(originalBitmap, pointArr)
    } catch (r: RuntimeException) {
      ErrorLogger.log("aftrcifg", r)
      newBitmap = BitmapProcessor.fallbackCrop(originalBitmap, pointList)
    } catch (e: Exception) {
      ErrorLogger.log("ccpficp", e)
      // 如果自由裁剪失败， 则走 fallbackCrop 的产物
      newBitmap = BitmapProcessor.fallbackCrop(originalBitmap, pointList)
    }
    // Only a non-null result is written; it is converted to ARGB_8888 first and saved to the
    // file's absolute path.
    if (newBitmap != null) {
      val argb8888 = BitmapUtils.toArgb8888(newBitmap)
      val path = file.getAbsolutePath()
      BitmapProcessor.save(argb8888, path, 75)
    }
  }
}
