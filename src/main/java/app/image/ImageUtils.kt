/*
 * Reads image facts without decoding pixels. getImageSize takes a file path or a content Uri
 * string, reads only the bounds and the EXIF orientation, and returns the displayed width and
 * height. isJpegUri and isJpegFile check the first three bytes for the JPEG marker, and isJpegUri
 * hands file Uris to isJpegFile.
 */
package app.image

import android.content.Context
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.util.Size
import app.bridge2.ErrorLogger
import app.exif.ExifHelper
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile

object ImageUtils {
    /**
     * A path that exists on disk is read directly, and anything else is parsed as a Uri and opened
     * through the ContentResolver. Any Throwable, including the NullPointerException from !! when
     * no stream opens, is logged and becomes Size(512, 512).
     */
    fun getImageSize(context: Context, path: String): Size {
        return try {
            var bm: Size
            var orientation: Int
            if (File(path).exists()) {
                val options = BitmapFactory.Options()
                // BitmapFactory fills outWidth and outHeight here without allocating a bitmap.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                options.inJustDecodeBounds = false
                bm = Size(options.outWidth, options.outHeight)
                orientation = ExifHelper(path).getOrientation(ExifInterface.ORIENTATION_UNDEFINED)
            } else {
                val stream: InputStream = context.contentResolver?.openInputStream(Uri.parse(path))!!
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                stream.use { BitmapFactory.decodeStream(it, null, options) }
                options.inJustDecodeBounds = false
                bm = Size(options.outWidth, options.outHeight)
                // A second stream is needed because the bounds decode consumed the first, and use
                // closed it.
                orientation = context.contentResolver?.openInputStream(Uri.parse(path))!!.use {
                    ExifHelper(it).getOrientation(ExifInterface.ORIENTATION_UNDEFINED)
                }
            }
            val rotation: Int
            when (orientation) {
                // Only a quarter turn matters for the swap, so the transposing orientations count
                // as 90 and the flips fall through to 0.
                ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_TRANSVERSE -> rotation =
                    90
                ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
                else -> rotation = 0
            }
            // For example, 4000x3000 with ORIENTATION_ROTATE_90 becomes 3000x4000, while
            // ROTATE_180 keeps 4000x3000.
            if (rotation != 0 && rotation != 180) {
                bm = Size(bm.height, bm.width)
            }
            bm
        } catch (e: Throwable) {
            ErrorLogger.logError("cvxnbetnn", e)
            Size(512, 512)
        }
    }

    fun isJpegUri(context: Context, uri: Uri): Boolean {
        try {
            val scheme = uri.scheme
            return if (scheme == "file") {
                isJpegFile(uri.path ?: return false)
            } else if (scheme == "content") {
                // A null stream gives false through the elvis. Only IOException is caught, so
                // other exceptions reach the caller.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    // JPEG data starts with the bytes FF D8 FF
                    val header = ByteArray(3)
                    // A short read leaves the remaining bytes zero, so two bytes FF D8 alone fail
                    // the check.
                    inputStream.read(header)
                    header[0] == 0xFF.toByte() &&
                            header[1] == 0xD8.toByte() &&
                            header[2] == 0xFF.toByte()
                } ?: false
            } else false
        } catch (e: IOException) {
            ErrorLogger.logError("puijgnrg", e)
            return false
        }
    }

    fun isJpegFile(filePath: String): Boolean {
        return try {
            // A missing file throws FileNotFoundException, which is an IOException, so the result
            // is false.
            RandomAccessFile(filePath, "r").use { file ->
                // JPEG data starts with the bytes FF D8 FF
                val header = ByteArray(3)
                file.read(header)
                header[0] == 0xFF.toByte() &&
                        header[1] == 0xD8.toByte() &&
                        header[2] == 0xFF.toByte()
            }
        } catch (e: IOException) {
            ErrorLogger.logError("puijgng", e)
            return false
        }
    }
}
