package app.logging

import android.util.Log

/**
 * The app's debug log: lines go to the log under the tag "PdfScanner" unless a tag is given.
 */
object Logger2 {
    private const val TAG = "PdfScanner"

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
    }

    /** Logs [message] under [tag]; hidden strings stay as the code gives them, so [tag] is returned unchanged. */
    @JvmStatic
    fun d(tag: String, message: String): String {
        Log.d(tag.ifEmpty { TAG }, message)
        return tag
    }

    /** Hidden strings stay as the code gives them; nothing is decoded: returns [text] unchanged. */
    @JvmStatic
    fun decode(text: String, key: String): String = text

    @JvmStatic
    fun resolve(text: String, key: String): String = text

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun j(message: String) {
        Log.d(TAG, message)
    }
}
