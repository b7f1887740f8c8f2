package transport

/** Turns an event into the payload that is sent. */
fun interface PayloadTransformer {
    fun apply(p0: Any?): Any?
}
