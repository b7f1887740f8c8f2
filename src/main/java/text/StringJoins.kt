package text

/** Joins a message prefix and a value. */
object StringJoins {
    @JvmStatic
    fun concat(value: Int, prefix: String): String = prefix + value
}
