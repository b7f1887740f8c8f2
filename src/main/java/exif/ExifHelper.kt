package exif

import androidx.exifinterface.media.ExifInterface

/**
 * Reads the EXIF tags of a picture file.
 */
class ExifHelper(path: String) {
    private val exif = ExifInterface(path)

    /** The tag's value as text, or null when the picture has none. */
    fun getTag(tag: String): String? = exif.getAttribute(tag)
}
