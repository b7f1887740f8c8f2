package app.utils

/**
 * Searches arrays.
 */
object ArrayUtils {
    /** The index of the first element of [array] equal to [element], or -1. */
    @JvmStatic
    fun <T> indexOf(element: T, array: Array<out T>): Int = array.indexOf(element)
}
