package listeners

/** Takes a result, which may be null. */
fun interface Callback {
    fun invoke(value: Any?)
}
