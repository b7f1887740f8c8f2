package callbacks

/** A function of one argument. */
fun interface UnaryFunction {
    fun invoke(value: Any?): Any?
}
