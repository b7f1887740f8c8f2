package text

/**
 * Small string checks.
 */
object StringUtils2 {

    /** True for null, empty or whitespace-only text. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()
}
