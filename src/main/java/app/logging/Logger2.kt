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

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag.ifEmpty { TAG }, message)
    }
}
