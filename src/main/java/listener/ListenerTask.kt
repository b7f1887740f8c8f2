package listener

import config.ConfigHolder

/**
 * A listener registered with a loader, as the events for it are posted: [callback] is the
 * listener. A posted error goes to the error listener of the callback's loader; a posted config
 * goes to the dispatcher of the callback's owner.
 */
class ListenerTask(@JvmField val callback: Callback) {

    /** The registered listener: the [loader] whose errors it hears and the [owner] it hands on to. */
    class Callback(@JvmField val loader: Loader, @JvmField val owner: Owner)

    /** A loader, with who hears of its failed loads. */
    class Loader(@JvmField val errorListener: ErrorListener)

    fun interface ErrorListener {
        fun onError(error: Exception)
    }

    /** The owner of the listener, with the dispatcher that hands configs on. */
    class Owner(@JvmField val dispatcher: Dispatcher)

    /** Hands a config on, with what is to run once it is applied. */
    fun interface Dispatcher {
        fun dispatch(config: ConfigHolder, continuation: Any?)
    }
}
