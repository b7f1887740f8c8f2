package app.events

import android.util.Log

/**
 * Sends app events of one flush reason for an app id. The events SDK is not set up in this
 * build, so the events are only logged.
 */
object EventSender {
    @JvmStatic
    fun send(reason: Int, events: List<*>, appId: String) {
        Log.d("EventSender", "flush $reason: ${events.size} events for $appId")
    }
}
