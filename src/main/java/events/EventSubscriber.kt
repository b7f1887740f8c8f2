package events

/** Told about an error of the work it subscribed to. */
fun interface EventSubscriber {
    fun onError(error: Throwable)
}
