package app.numbers

/**
 * Comparisons of float values.
 */
object FloatUtils {
    /** -1, 0 or 1 as [a] is below, equal to or above [b]. */
    @JvmStatic
    fun compare(a: Float, b: Float): Int = a.compareTo(b).coerceIn(-1, 1)
}
