package channel

/** A named channel that carries messages between the app and its embedded engine. */
interface MessageChannel {

    /** Receives each incoming [message] and answers it through [reply]. */
    fun interface Handler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }
}
