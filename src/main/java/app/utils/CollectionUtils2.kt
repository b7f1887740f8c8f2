package app.utils

/**
 * Copies collections into lists.
 */
object CollectionUtils2 {
    /** A new mutable list of the elements of [items], in their iteration order. */
    @JvmStatic
    fun <T> toList(items: Iterable<T>): ArrayList<T> = ArrayList<T>().apply { addAll(items) }
}
