/*
 * Bakes an image's EXIF orientation into its pixels. When the orientation tag calls for a rotation
 * or flip, the file is decoded, transformed with the matching matrix and written back to the same
 * path. Any failure is logged.
 */
package app.crop

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.bridge2.ErrorLogger
import app.image.BitmapProcessor
import app.exif.ExifHelper
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivityLight
import java.io.File

class ExifRotationBaker(private val filePath: String, private val activity: CutActivityLight) {

    suspend fun run() {
        try {
            val file = File(filePath)
            if (!file.exists()) {
                return
            }
            val exifHelper = ExifHelper(filePath)
            // A missing tag returns Int.MIN_VALUE, which, like orientation 1, matches no branch,
            // so those files are not rewritten.
            val orientation = exifHelper.getOrientation(Int.MIN_VALUE)
            when (orientation) {
                // EXIF orientations that need a rotation or a flip
                2, 3, 4, 5, 6, 7, 8 -> {
                    // The value passed to saveBitmap comes from the UserComment tag: "85" gives
                    // 85, "150" is outside 0..100 and gives 100, and non-numeric text throws in
                    // toInt, is logged, and also gives 100.
                    val i = runCatching {
                        val transcodeLevel = ExifHelper(filePath).getAttribute("UserComment")
                        if (!transcodeLevel.isNullOrEmpty()) transcodeLevel.toInt()
                            .takeIf { it in 0..100 } ?: 100
                        else 100
                    }.onFailure { ErrorLogger.logError("yrmrregwe", it) }
                        .getOrDefault(100)

                    val matrix = ErrorLogger.getOrientationMatrix(orientation)
                    val originalBitmap = BitmapFactory.decodeFile(filePath) ?: return
                    val bitmap = originalBitmap.run {
                        Bitmap.createBitmap(this, 0, 0, width, height, matrix, false)
                    }
                    // createBitmap can return the source itself when the matrix changes nothing,
                    // so the source is recycled only if a new bitmap was made.
                    if (bitmap != originalBitmap) {
                        originalBitmap.recycle()
                    }

                    BitmapProcessor.saveBitmap(bitmap, filePath, i)
                    bitmap.recycle()
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.logError("calberip", e)
        }
    }
}
