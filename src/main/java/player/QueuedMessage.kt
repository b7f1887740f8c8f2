package player

/**
 * A message for a player component: its [type] and [payload], delivered to [target]; it is
 * marked once delivered.
 */
class QueuedMessage(@JvmField val target: Target, @JvmField val type: Int, @JvmField val payload: Any?) {
    @Volatile
    var processed: Boolean = false
        private set

    @Synchronized
    fun markProcessed(delivered: Boolean) {
        processed = delivered
    }

    /** Handles a message. */
    fun interface Target {
        @Throws(PlayerException::class)
        fun handleMessage(type: Int, payload: Any?)
    }
}
