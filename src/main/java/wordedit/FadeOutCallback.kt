package wordedit

/** What the word-edit text bubble runs when its paste item is tapped. */
fun interface FadeOutCallback {
    fun invoke()
}
