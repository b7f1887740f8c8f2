package format

/** Builds the plain messages that exceptions carry. */
object Messages {
    /** The prefix followed by the number, e.g. "Not enough bytes to read: 4". */
    @JvmStatic
    fun withNumber(number: Int, prefix: String): String = prefix + number
}
