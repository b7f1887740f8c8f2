package channel

/** The messages of the host bridge: a [Handler] answers them, a [Reply] receives an answer. */
object MessageBridge {
    fun interface Handler {
        fun fetchCacheDirPath(p0: Any?, p1: ReplyHandle)
    }

    fun interface Reply {
        fun onValue(p0: Any?)
    }
}
