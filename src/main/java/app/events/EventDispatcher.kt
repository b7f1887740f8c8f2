package app.events

/** Hands [DispatchEvent]s to the listeners subscribed to them. */
object EventDispatcher {
    fun interface Listener {
        fun onEvent(event: DispatchEvent)
    }
}
