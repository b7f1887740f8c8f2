package functions

/** Maps one value to another. */
fun interface Mapper {
    fun apply(it: Any?): Any
}
