package app.collection

/**
 * Turns arrays into lists.
 */
object CollectionUtils {
    /** A new mutable list holding the elements of [array] in order. */
    @JvmStatic
    fun <T> toList(array: Array<out T>): ArrayList<T> = ArrayList(array.asList())
}
