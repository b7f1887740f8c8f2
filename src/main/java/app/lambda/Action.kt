package app.lambda

/** An action without arguments. */
fun interface Action {
    fun invoke()
}
