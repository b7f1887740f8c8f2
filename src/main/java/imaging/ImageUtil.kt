package imaging

import android.graphics.Bitmap
import com.bumptech.glide.RequestManager

/**
 * Image decoding for the erase history: a stored step image read back through Glide.
 */
object ImageUtil {

    /**
     * The image at path, fitted inside maxWidth x maxHeight (aspect kept with aspectScale, else
     * stretched to that size). A file that cannot be read gives a 24x24 bitmap, which the callers
     * take as a failed read.
     */
    fun decodeBitmap(
        maxWidth: Int,
        maxHeight: Int,
        request: RequestManager,
        path: String,
        aspectScale: Boolean = true,
    ): Bitmap = try {
        val builder = request.asBitmap().load(path)
        val fitted = if (aspectScale) builder.fitCenter() else builder.dontTransform()
        val bitmap = fitted.submit(maxWidth, maxHeight).get()
        if (aspectScale) bitmap else Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true)
    } catch (e: Exception) {
        Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
    }
}
