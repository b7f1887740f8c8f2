// Stands for media3's internal analytics collector (its release step); nothing in the app creates it.
package H0

/** The analytics collector: an event time, an event sent to its listeners, the listener set. */
class e_2 {
    @JvmField val f = ListenerSet()

    /** The event time of the playing period; none is known here. */
    fun l0(): Any? = null

    /** Sends [event] under [eventFlag]; no listener is registered here. */
    fun q0(eventTime: Any?, eventFlag: Int, event: Any?) {}

    /** The collector's listener set. */
    class ListenerSet {
        /** Releases the set. */
        fun d() {}
    }
}
