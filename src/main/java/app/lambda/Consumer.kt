package app.lambda

/** Takes one value. */
fun interface Consumer {
    fun accept(value: Any?)
}
