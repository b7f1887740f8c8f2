package text

/** Text helpers of the list rows. */
object StringUtils {
    /** The parts one after another: join("3 pages", " · ", "2024/01/05") gives "3 pages · 2024/01/05". */
    fun join(vararg parts: CharSequence?): String = parts.joinToString("") { it ?: "" }
}
