package app.util

/**
 * List helpers that accept a missing list.
 */
object CollectionUtils2 {
    /** The first element of [list], or null when it is null or empty. */
    @JvmStatic
    fun <T> firstOrNull(list: List<T>?): T? = list?.firstOrNull()
}
