/*
 * Applies or clears a file's watermark and temporary signature, saves the composed image and
 * updates the file's stored record. run first stamps lastEditTime with a strictly increasing
 * timestamp. When neither overlay applies, it clears the saved watermark data and image. Otherwise
 * it draws the watermark and the signature onto a bitmap and writes the result to the sign path.
 */
package app.ai.file

import ai.folder.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import app.bridge2.ErrorLogger
import app.image.BitmapProcessor
import app.image.LongHolder
import app.log.Logger2
import app.pack.MonotonicClock
import app.filedata.FileDataRepo
import watermark.WatermarkData

class WatermarkFileTask (

    private val file: AiFile,
    private val watermark: WatermarkData?,
    private val context: Context,
    private val sourceBitmap: Bitmap?
) {

    suspend fun run() {
        val nowTime = System.currentTimeMillis()
        val last = MonotonicClock.lastTimestamp
        // Taking last + 1 when the clock has not passed the stored value keeps each edit time
        // unique and increasing: last 1000 and now 1000 give 1001.
        MonotonicClock.lastTimestamp =  if (nowTime > last) nowTime else last + 1

        file.lastEditTime = MonotonicClock.lastTimestamp

        if(watermark == null && !file.hasSignTempFile(context)) {
            file.saveWatermarkData(null)
            clearAiFileImage(file, context)
            val fileDataRepo = FileDataRepo.getInstance(context)
            fileDataRepo.updateAiFile(file)
            return
        }

        val source = file.getPreviewPath(context)
        val valueModified = LongHolder(file.lastEditTime)
        val bitmap =
            sourceBitmap ?: BitmapProcessor.loadBitmap(source, context, valueModifiedRef = valueModified)

        val canvas = Canvas(bitmap)

        if (watermark != null) {
            WatermarkData.drawWatermark(canvas, context, watermark!!)
        }
        file.saveWatermarkData(watermark)
        Logger2.log("testsign isHasSignTempPic ${file.hasSignTempFile(context)}")
        if(file.hasSignTempFile(context)) {
            try {
                val pathSign = file.getSignTempPath(context)

                val bitmapSign = BitmapProcessor.loadBitmap(pathSign, context, valueModifiedRef = LongHolder(file.lastEditTime))

                // vẽ bitmap lên canvas của bitmap gốc
                val srcRect = Rect(0, 0, bitmapSign.width, bitmapSign.height)
                val destRect = Rect(0, 0, bitmap.width, bitmap.height)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                canvas.drawBitmap(bitmapSign, srcRect, destRect, paint)
            }catch (e: Exception) {
                ErrorLogger.log("fafgtg",e)
            }
        }
        val path = file.getSignPath(context)
        BitmapProcessor.saveToFile(bitmap, path, 90)
        val fileDataRepo = FileDataRepo.getInstance(context)
        fileDataRepo.updateAiFile(file)
    }
}
