package firebasesessions

/** One app session event: its type, the session and when it started (microseconds). */
class SessionEvent(val eventType: String, val sessionId: String, val timestampUs: Long)
