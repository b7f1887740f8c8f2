/*
 * Copies an image into a target file for sharing, and first turns it upright when its EXIF
 * orientation says it is rotated or mirrored. Orientation values 2 through 8 are redrawn through a
 * matrix and saved to both the target and the source. Any other value, or any exception along the
 * way, falls back to a plain file copy.
 */
package app.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.fileutil.FileUtil
import app.image.BitmapProcessor
import app.bridge2.ErrorLogger
import app.exif.ExifHelper
import java.io.File

class CopyPicFileToShare(private val source: File, private val host: SharePDFHelper, private val target: File) {
    suspend fun run() {
        try {
            val exifHelper = ExifHelper(source.absolutePath)
            // Int.MIN_VALUE is the default when no tag can be read, and it lands in the else
            // branch.
            val orientation = exifHelper.getOrientation(Int.MIN_VALUE)

            when (orientation) {
                2, 3, 4, 5, 6, 7, 8 -> {
                    val matrix = ErrorLogger.toMatrix(orientation)
                    val original = BitmapFactory.decodeFile(source.absolutePath)
                    val rotated = Bitmap.createBitmap(original, 0, 0, original.width, original.height, matrix, false)
                    BitmapProcessor.saveBitmap(rotated, target.absolutePath)
                    // The upright image also replaces the source file
                    BitmapProcessor.saveBitmap(rotated, source.absolutePath)
                }
                else -> FileUtil.copyFile(source, target)
            }
        } catch (e: Exception) {
            ErrorLogger.log("sphepec", e)
            FileUtil.copyFile(source, target)
        }
    }
}
