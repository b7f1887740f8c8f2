package dispatch

/**
 * Hands error events to their subscribers; [observer] is the observer the events are sent for.
 */
class EventDispatcher(@JvmField val observer: Any?) {
    fun dispatch(observer: Any?, events: List<ErrorEvent>) {
        for (event in events) event.subscriber.onError(event.error)
    }
}
