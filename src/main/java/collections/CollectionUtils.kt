package collections

/**
 * Builds lists from arrays.
 */
object CollectionUtils {
    /** A read-only list of the elements of [items], in order. */
    @JvmStatic
    fun <T> asList(items: Array<out T>): List<T> = items.toList()
}
