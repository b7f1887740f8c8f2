/*
 * Checks whether on-device OCR works. It draws "ab" in black on a white 60x60 bitmap and runs
 * OcrRunner, passing an OcrCheckCallback that holds the continuation. Only an Exception thrown
 * here resumes the check with false directly.
 */
package ocr2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.net.MultiWrapper
import ocrcheck.OcrCheckCallback
import ocrhost.OcrHost
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 测试设备是否支持local ocr.
 */
suspend fun isDeviceSupportLocalOCR(context: OcrHost.Request) = suspendCoroutine<Boolean> { con ->
    val bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
    val paint = Paint()
    paint.color = Color.BLACK
    paint.textSize = 40f

    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    // A baseline at 45 with 40 px text keeps the glyphs inside the 60 px bitmap.
    canvas.drawText("ab", 5f, 45f, paint)

    try {
        val wrapper = MultiWrapper(16)
        wrapper.target = OcrCheckCallback().apply {
            continuation = con
        }

        ocr2.OcrRunner.runOcr(bitmap, wrapper);
    } catch (e: Exception) {
        e.printStackTrace()
        // Resumes with false only when the setup here throws; in every other case the continuation
        // is left to OcrCheckCallback.
        con.resume(false)
    }
}
