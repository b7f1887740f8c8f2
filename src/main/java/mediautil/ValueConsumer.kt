package mediautil

/** Takes one value. */
fun interface ValueConsumer<T> {
    fun accept(o: T)
}
