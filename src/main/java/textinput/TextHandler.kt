package textinput

/** Takes a text that was entered. */
fun interface TextHandler {
    fun invoke(text: String)
}
