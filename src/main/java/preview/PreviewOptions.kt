package preview

import android.os.Bundle

/**
 * What an Office preview screen opens: a file on the device ([path]) or the file that was just
 * imported from another app ([isFromOpenedFile]). It travels as a Bundle under the intent extra
 * "options", with the keys "path" and "isFromOpenedFile".
 */
class PreviewOptions(
    val path: String = "",
    val isFromOpenedFile: Boolean = false
) {
    fun toBundle(): Bundle = Bundle().apply {
        putString("path", path)
        putBoolean("isFromOpenedFile", isFromOpenedFile)
    }

    /** The same Bundle as [toBundle]. */
    fun toExtra(): Bundle = toBundle()
}
