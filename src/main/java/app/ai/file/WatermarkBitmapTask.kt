/*
 * Produces a watermarked and signed copy of a page bitmap for batch editing, leaving the source
 * unchanged. run copies the source into a mutable ARGB_8888 bitmap and draws the watermark on it
 * when one is given. When the file has a temporary signature image, run then stretches that image
 * over the whole page.
 */
package app.ai.file

import ai.folder.AiFile
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import app.bridge2.ErrorLogger
import app.image.BitmapProcessor
import app.image.LongHolder
import watermark.WatermarkData
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity

class WatermarkBitmapTask(
    private val sourceBitmap: Bitmap,
    private val watermark: WatermarkData?,
    private val file: AiFile,
    private val activity: BatchEditAiDocumentActivity
) {
    suspend fun run(): Bitmap {
        var bitmapResult = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmapResult!!)
        watermark?.let { WatermarkData.drawWatermark(canvas, activity, it) }
        if(file.hasSignTempFile(activity)) {
            try {
                val pathSign = file.getSignTempPath(activity)
                val valueModifiedRef = LongHolder(file.lastEditTime)
                val bitmapSign = BitmapProcessor.loadBitmap(pathSign, activity, valueModifiedRef = valueModifiedRef)
                val srcRectSign = Rect(0, 0, bitmapSign.width, bitmapSign.height)
                val destRectSign = Rect(0, 0, bitmapResult!!.width, bitmapResult!!.height)
                val paintSign = Paint(Paint.ANTI_ALIAS_FLAG)
                canvas.drawBitmap(bitmapSign, srcRectSign, destRectSign, paintSign)
            }catch (e: Exception) {
                ErrorLogger.log("fafgtg",e)
            }
        }
        return bitmapResult
    }
}
