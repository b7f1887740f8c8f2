package app.logging

import android.util.Log
import app.filter.FilterType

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

    /** Hidden strings stay as the code gives them; nothing is decoded: returns [value] unchanged. */
    @JvmStatic
    fun d(value: String, key: String): String = value

    /** Hidden strings stay as the code gives them; nothing is decoded: returns [value] unchanged. */
    @JvmStatic
    fun decode(value: String, key: String): String = value

    /** Hidden strings stay as the code gives them; nothing is decoded: returns [value] unchanged. */
    @JvmStatic
    fun format(value: String, key: String): String = value

    /** Hidden strings stay as the code gives them; nothing is decoded: returns [value] unchanged. */
    @JvmStatic
    fun join(value: String, key: String): String = value

    /** Hidden strings stay as the code gives them; nothing is decoded: returns [value] unchanged. */
    @JvmStatic
    fun resolve(value: String, key: String): String = value

    /** True for the filters that remove something from the page: handwriting, watermark, shadow. */
    @JvmStatic
    fun isRemoveFilterType(type: FilterType): Boolean =
        type == FilterType.NO || type == FilterType.NO_WATERMARK || type == FilterType.NO_SHADOW

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun j(message: String) {
        Log.d(TAG, message)
    }
}
