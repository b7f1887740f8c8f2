/*
 * Encodes session events as JSON strings through a one-method interface and a single shared
 * encoder.
 */
package firebasesessions

import org.json.JSONObject

/** Writes session events as JSON. */
object SessionEvents {
    fun interface Encoder {
        fun encode(event: SessionEvent): String
    }

    /**
     * Writes the keys event_type, session_id and event_timestamp_us.
     */
    @JvmField
    val SESSION_EVENT_ENCODER = Encoder { event ->
        JSONObject()
            .put("event_type", event.eventType)
            .put("session_id", event.sessionId)
            .put("event_timestamp_us", event.timestampUs)
            .toString()
    }
}
