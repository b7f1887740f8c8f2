package app.collections

/**
 * Builds lists from the elements handed in.
 */
object CollectionUtils {
    /** A new mutable list of [items], in order. */
    @JvmStatic
    fun <T> asArrayList(vararg items: T): ArrayList<T> = ArrayList(items.asList())

    /** A read-only list of [items], in order. */
    @JvmStatic
    fun <T> listOf(vararg items: T): List<T> = items.asList()
}
