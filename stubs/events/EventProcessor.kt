// A stand-in for the Facebook SDK's on-device app-event processor (renamed into the app), because
// that SDK is not part of this build: no event is processed or sent.
package events

/** Processes one app event by name; here nothing is done with it. */
class EventProcessor {
    fun process(eventName: String, event: Any?) {}

    companion object {
        @JvmField
        val instance = EventProcessor()
    }
}
