package channel

/** The basic message channel: one message in, at most one answer out. */
interface BasicChannel {

    /** Its message handler, the same as [MessageChannel.Handler]. */
    fun interface MessageHandler<T> : MessageChannel.Handler<T>
}
