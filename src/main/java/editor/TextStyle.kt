package editor

/**
 * The character styles the Word editor's format bar toggles on the selected text.
 */
object TextStyle {
    enum class Type { BOLD, ITALIC, UNDERLINE, STRIKETHROUGH }
}
