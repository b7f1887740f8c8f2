package callback

/**
 * A step to run once the work it was handed to is done.
 */
fun interface Callback {
    fun invoke()
}
