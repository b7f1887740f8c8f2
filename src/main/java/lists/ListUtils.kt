package lists

import java.util.Collections

/**
 * Builds lists that cannot be changed.
 */
object ListUtils {
    /** A list holding only [item]. */
    @JvmStatic
    fun <T> listOf(item: T): List<T> = Collections.singletonList(item)

    @JvmStatic
    fun <T> of(item: T): List<T> = listOf(item)

    /** A list of [items] that cannot be changed. */
    @JvmStatic
    fun <T> immutableListOf(vararg items: T): List<T> = Collections.unmodifiableList(items.toList())

    /** A copy of [list] that cannot be changed. */
    @JvmStatic
    fun <T> toImmutableList(list: List<T>): List<T> = Collections.unmodifiableList(ArrayList(list))
}
