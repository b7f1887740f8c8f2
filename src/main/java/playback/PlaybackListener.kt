package playback

/**
 * Receives the events of a player; each event comes with its [EventInfo].
 */
interface PlaybackListener {
    /** When an event happened: the real time and the playback position. */
    class EventInfo(val realtimeMs: Long, val positionMs: Long)
}
