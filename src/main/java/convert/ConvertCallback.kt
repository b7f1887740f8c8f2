package convert

/** Runs the conversion once the user has agreed to it. */
fun interface ConvertCallback {
    fun invoke()
}
