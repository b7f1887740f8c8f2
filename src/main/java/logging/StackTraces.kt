package logging

/**
 * Prints the stack trace of [throwable]; a failure while printing is dropped.
 */
fun printStackTraceSafely(throwable: Throwable) {
    try {
        throwable.printStackTrace()
    } catch (ignored: Throwable) {
    }
}
