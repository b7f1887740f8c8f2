package transport

/** Turns an event into the payload that is sent. */
fun interface PayloadTransformer {
    fun apply(event: Any?): Any?
}
