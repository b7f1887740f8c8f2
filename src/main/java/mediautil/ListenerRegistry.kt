package mediautil

import java.util.concurrent.CopyOnWriteArrayList

/** The listeners of a player; an Event is sent to each of them in the order they were added. */
class ListenerRegistry<T : Any> {
    private val listeners = CopyOnWriteArrayList<T>()

    /** One event, run once for each listener. */
    fun interface Event {
        operator fun invoke(listener: Any)
    }

    fun add(listener: T) = listeners.addIfAbsent(listener)

    fun remove(listener: T) = listeners.remove(listener)

    fun send(event: Event) = listeners.forEach { event(it) }
}
