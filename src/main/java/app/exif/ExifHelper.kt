package app.exif

import androidx.exifinterface.media.ExifInterface
import java.io.InputStream

/**
 * The EXIF tags of a picture: its orientation, and tags written back to the file.
 */
class ExifHelper private constructor(private val exif: ExifInterface) {
    constructor(path: String) : this(ExifInterface(path))

    constructor(stream: InputStream) : this(ExifInterface(stream))

    /**
     * The orientation tag (1 to 8), or defaultValue when the picture has none.
     */
    fun getOrientation(defaultValue: Int): Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, defaultValue)

    /** The tag's value, or null when the picture has none. */
    fun getAttribute(tag: String): String? = exif.getAttribute(tag)

    fun setAttribute(tag: String, value: String?) {
        exif.setAttribute(tag, value)
    }

    /**
     * Writes the changed tags into the file; only for a helper made from a path.
     */
    fun saveAttributes() {
        exif.saveAttributes()
    }
}
