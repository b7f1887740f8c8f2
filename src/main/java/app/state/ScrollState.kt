package app.state

/** A state holder: its [callback] leads to the updater that applies a [StateUpdate]. */
class ScrollState(@JvmField val callback: Callback) {
    class Callback(@JvmField val outer: Outer)
    class Outer(@JvmField val updater: Updater)

    /** Applies one update. */
    fun interface Updater {
        fun update(update: StateUpdate)
    }
}

/** One change of state handed to an updater. */
class StateUpdate
