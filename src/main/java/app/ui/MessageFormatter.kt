package app.ui

/**
 * Joins its parts, in order, into one string: paths ("dir", "/raw.jpg"), names and log lines
 * ("count=", 3). A null part is written as "null".
 */
object MessageFormatter {
    @JvmStatic
    fun concat(vararg parts: Any?): String {
        val builder = StringBuilder()
        for (part in parts) builder.append(part)
        return builder.toString()
    }

    /** Kotlin callers take the joined parts as a string ([formatBuilder] is Java's `format`). */
    @JvmSynthetic
    @JvmName("formatString")
    fun format(vararg parts: Any?): String = concat(*parts)

    /** Java's `format`: the joined parts as a builder, so a log line can go on with append(). */
    @JvmStatic
    @JvmName("format")
    fun formatBuilder(vararg parts: Any?): StringBuilder = StringBuilder(concat(*parts))

    @JvmStatic
    fun join(vararg parts: Any?): String = concat(*parts)

    @JvmStatic
    fun joinPath(vararg parts: Any?): String = concat(*parts)

    @JvmStatic
    fun concatPath(vararg parts: Any?): String = concat(*parts)
}
