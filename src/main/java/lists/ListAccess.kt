package lists

/**
 * Reads lists without going out of range.
 */
object ListAccess {
    /** The element of [list] at [index], or null when the index is outside the list. */
    @JvmStatic
    fun <T> getOrNull(index: Int, list: List<T>): T? = list.getOrNull(index)
}
