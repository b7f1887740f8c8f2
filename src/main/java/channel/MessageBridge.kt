package channel

/** The messages of the host bridge: a [Handler] answers them, a [Reply] receives an answer. */
object MessageBridge {
    fun interface Handler {
        fun fetchCacheDirPath(message: Any?, reply: ReplyHandle)
    }

    fun interface Reply {
        fun onValue(value: Any?)
    }
}
