// Stands for media3's internal listener-event step (an event handed to its listener's
// dispatcher); nothing in the app creates it.
package listeners

/** One queued event step: the [listener] it goes to. */
class ListenerTask(@JvmField val listener: Listener) {

    /** The listener side; its [owner] holds the dispatcher. */
    class Listener(@JvmField val owner: Owner)

    /** Holds the [dispatcher] that hands events on. */
    class Owner(@JvmField val dispatcher: Dispatcher)

    /** Hands one event on. */
    fun interface Dispatcher {
        fun dispatch(event: EventSource.Event)
    }
}
