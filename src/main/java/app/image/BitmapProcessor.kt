package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.load.Key
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * Loading, cropping, turning, scaling and saving of page pictures.
 *
 * Loads read the file each time (nothing is cached), so the signature a caller passes, the file's
 * version key, never returns an old picture. A load fits the picture inside the given width and
 * height, keeping its proportions, and turns it upright by its EXIF orientation.
 */
object BitmapProcessor {

    /** Loads the picture at path; throws when it cannot be read. */
    @JvmStatic
    @JvmOverloads
    fun loadBitmap(
        path: String,
        context: Context,
        maxWidth: Int? = null,
        maxHeight: Int? = null,
        signature: Key? = null
    ): Bitmap = decodeFile(path, maxWidth, maxHeight)

    /** As loadBitmap, at full size; the key comes as valueModifiedRef or lock. */
    @JvmStatic
    fun loadBitmap(path: String, context: Context, valueModifiedRef: Key? = null, lock: Key? = null): Bitmap =
        decodeFile(path, null, null)

    @JvmStatic
    @JvmName("loadBitmapEdited")
    fun loadBitmap(path: String, context: Context, lastEditTime: Key, mMax: Int?): Bitmap =
        decodeFile(path, mMax, mMax)

    /** As loadBitmap, at full size. */
    @JvmStatic
    fun decode(path: String, context: Context, signature: Key?): Bitmap =
        decodeFile(path, null, null)

    /** As loadBitmap, fitted inside maxSize by maxHeight (both maxSize when no height is given). */
    @JvmStatic
    @JvmOverloads
    fun decodeBitmap(
        filePath: String,
        context: Context,
        maxSize: Int?,
        maxHeight: Int? = maxSize,
        nowM: Key? = null
    ): Bitmap = decodeFile(filePath, maxSize, maxHeight)

    /** As loadBitmap, but null when there is no path or it cannot be read. */
    @JvmStatic
    fun process(path: String?, context: Context, maxWidth: Int?, maxHeight: Int?, signature: Key?): Bitmap? =
        try {
            if (path.isNullOrEmpty()) null else decodeFile(path, maxWidth, maxHeight)
        } catch (e: Exception) {
            null
        }

    private fun decodeFile(path: String, maxWidth: Int?, maxHeight: Int?): Bitmap {
        val file = File(path)
        if (!file.isFile) throw FileNotFoundException(path)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decodeStream(file, bounds)
        val degrees = exifDegrees(path)
        // Bounds in the picture's stored orientation.
        val (boundW, boundH) = if (degrees % 180 == 0) maxWidth to maxHeight else maxHeight to maxWidth
        var sample = 1
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            while ((boundW != null && bounds.outWidth / (sample * 2) >= boundW) ||
                (boundH != null && bounds.outHeight / (sample * 2) >= boundH)
            ) {
                sample *= 2
            }
        }
        // Mutable, as the callers that draw over a loaded page (a signature, a watermark) need.
        val options = BitmapFactory.Options().apply { inSampleSize = sample; inMutable = true }
        var bitmap = decodeStream(file, options) ?: throw IllegalStateException("cannot decode $path")
        val scale = min(
            boundW?.let { it.toFloat() / bitmap.width } ?: 1f,
            boundH?.let { it.toFloat() / bitmap.height } ?: 1f
        )
        if (scale < 1f) {
            bitmap = scale(bitmap, max(1, (bitmap.width * scale).toInt()), max(1, (bitmap.height * scale).toInt()))
        }
        return if (degrees != 0) rotate(bitmap, degrees.toFloat()) else bitmap
    }

    private fun decodeStream(file: File, options: BitmapFactory.Options): Bitmap? =
        FileInputStream(file).use { BitmapFactory.decodeStream(it, null, options) }

    private fun exifDegrees(path: String): Int = try {
        ExifInterface(path).rotationDegrees
    } catch (e: Exception) {
        0
    }

    /**
     * Cuts out the smallest upright rectangle that holds all the points, clipped to the bitmap;
     * the plain fallback when a perspective crop fails. Fewer than one point keeps the bitmap.
     */
    @JvmStatic
    fun cropByPoints(bitmap: Bitmap, points: List<Point>): Bitmap {
        if (points.isEmpty()) return bitmap
        val left = points.minOf { it.x }.coerceIn(0, bitmap.width - 1)
        val top = points.minOf { it.y }.coerceIn(0, bitmap.height - 1)
        val right = points.maxOf { it.x }.coerceIn(left + 1, bitmap.width)
        val bottom = points.maxOf { it.y }.coerceIn(top + 1, bitmap.height)
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
    }

    @JvmStatic
    fun cropBitmap(bitmap: Bitmap, points: List<Point>): Bitmap = cropByPoints(bitmap, points)

    @JvmStatic
    fun fallbackCrop(bitmap: Bitmap, points: List<Point>): Bitmap = cropByPoints(bitmap, points)

    /** Turns the bitmap clockwise by degrees; 0 keeps it. */
    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Float): Bitmap {
        if (degrees % 360f == 0f) return bitmap
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap = rotate(bitmap, degrees)

    @JvmStatic
    fun scale(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        if (bitmap.width == width && bitmap.height == height) bitmap
        else Bitmap.createScaledBitmap(bitmap, width, height, true)

    /** Scales the bitmap to the given width, keeping its proportions. */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, width: Int): Bitmap =
        scale(bitmap, max(1, width), max(1, (bitmap.height.toLong() * width / bitmap.width).toInt()))

    /**
     * Writes the bitmap as a JPEG (quality 0..100), creating the folder; false when it cannot be
     * written.
     */
    @JvmStatic
    @JvmOverloads
    fun saveBitmap(bitmap: Bitmap, savePath: String, quality: Int = 100): Boolean = try {
        val file = File(savePath)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    } catch (e: Exception) {
        false
    }

    @JvmStatic
    fun save(bitmap: Bitmap, path: String, quality: Int): Boolean = saveBitmap(bitmap, path, quality)

    @JvmStatic
    fun saveJpeg(bitmap: Bitmap, path: String, quality: Int): Boolean = saveBitmap(bitmap, path, quality)

    @JvmStatic
    fun saveAsJpeg(bitmap: Bitmap, path: String, quality: Int): Boolean = saveBitmap(bitmap, path, quality)

    @JvmStatic
    fun saveToFile(bitmap: Bitmap, path: String, quality: Int): Boolean = saveBitmap(bitmap, path, quality)

    @JvmStatic
    fun compress(bitmap: Bitmap, path: String, quality: Int): Boolean = saveBitmap(bitmap, path, quality)

    @JvmStatic
    fun compressToFile(bitmap: Bitmap, path: String, quality: Int): Boolean = saveBitmap(bitmap, path, quality)

    @JvmStatic
    fun writeBitmap(bitmap: Bitmap, path: String, quality: Int): Boolean = saveBitmap(bitmap, path, quality)

    @JvmStatic
    fun writeBitmap(path: String, bitmap: Bitmap): Boolean = saveBitmap(bitmap, path)
}
