package channel

/** Sends the answer to one message. */
fun interface ReplyHandle {
    fun reply(result: Any?)
}
