package inject

/**
 * Provides one value when asked.
 */
fun interface ValueProvider {
    fun get(): Any?
}
