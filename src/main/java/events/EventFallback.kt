package events

/**
 * What runs in place of [EventTracker] where the device does not support it: nothing is tracked.
 */
object EventFallback {
    @JvmStatic
    var ran: Boolean = false
        private set

    @JvmStatic
    fun run() {
        ran = true
    }
}
