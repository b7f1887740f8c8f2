// Stands for media3's internal listener-event step (a renderer or DRM event handed to its
// listener on the playback thread); nothing in the app creates it.
package listener

import config.ConfigHolder

/** One queued listener event: the [callback] it goes to. */
class ListenerTask(@JvmField val callback: Callback) {

    /** The listener side: its [owner] (event dispatcher) and the [loader] whose errors it reports. */
    class Callback(@JvmField val owner: Owner, @JvmField val loader: Loader)

    /** Holds the [dispatcher] that hands a format change on. */
    class Owner(@JvmField val dispatcher: Dispatcher)

    /** Tells its listener that the input format changed. */
    fun interface Dispatcher {
        fun dispatch(format: ConfigHolder, evaluation: AttachActivityContinuation)
    }

    /** Holds the [errorListener] told about load errors. */
    class Loader(@JvmField val errorListener: ErrorListener)

    /** Told about one load error. */
    fun interface ErrorListener {
        fun onError(error: Exception)
    }
}

/** The reuse verdict that comes with a format change; it carries nothing here. */
class AttachActivityContinuation
