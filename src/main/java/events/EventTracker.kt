package events

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tracks in-app events once the feature is [enabled] and [start] has run.
 */
object EventTracker {
    @JvmField
    val enabled = AtomicBoolean(false)

    @Volatile
    @JvmStatic
    var started: Boolean = false
        private set

    @JvmStatic
    fun start() {
        if (enabled.get()) started = true
    }
}
