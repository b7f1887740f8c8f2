package text

/**
 * Starts messages of the form "size=10 offset=".
 */
object StringBuilderHelper {
    /** A builder holding [prefix], [value] and [suffix], ready for more. */
    @JvmStatic
    fun prefixed(prefix: String, suffix: String, value: Any?): StringBuilder =
        StringBuilder().append(prefix).append(value).append(suffix)
}
