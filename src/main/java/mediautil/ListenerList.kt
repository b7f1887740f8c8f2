package mediautil

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The listeners of a media component; [send] tells each of them one [Event].
 */
class ListenerList<T> {
    private val listeners = CopyOnWriteArraySet<T>()

    fun add(listener: T) {
        listeners.add(listener)
    }

    fun remove(listener: T) {
        listeners.remove(listener)
    }

    fun send(event: Event<T>) {
        for (listener in listeners) event.invoke(listener)
    }

    /** What one listener is told. */
    fun interface Event<T> {
        fun invoke(listener: T)
    }
}
