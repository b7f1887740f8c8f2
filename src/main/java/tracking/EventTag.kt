package tracking

/**
 * The settings screen's event names. Hidden strings stay as the code gives them; nothing is
 * decoded: [of] hands its first argument back unchanged.
 */
object EventTag {
    @JvmStatic
    fun of(text: String, key: String): String = text
}
