package playback

/** Listens to the events of a media playback; each event comes with the EventInfo of when it happened. */
interface PlaybackListener {
    /** When an event happened: the clock time and the playback position, in milliseconds. */
    class EventInfo(val realtimeMs: Long, val positionMs: Long)
}
