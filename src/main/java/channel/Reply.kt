package channel

/** The answer side of one message on a message channel: [reply] hands the result back to the sender. */
fun interface Reply<T> {
    fun reply(reply: T?)
}
