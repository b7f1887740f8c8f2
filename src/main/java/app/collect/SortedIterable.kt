package app.collect

/** A collection kept in the order of its comparator. */
interface SortedIterable<T> : Iterable<T> {
    fun comparator(): Comparator<in T>
}
