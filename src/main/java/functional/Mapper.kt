package functional

/** Maps an [A] to a [B]. */
fun interface Mapper<A, B> {
    fun apply(o: A): B
}
