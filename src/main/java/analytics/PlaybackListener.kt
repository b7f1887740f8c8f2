package analytics

/**
 * Told of a media player's events by the media dispatchers. [EventInfo] places an event: when it
 * happened and where in the playback.
 */
interface PlaybackListener {
    class EventInfo(val realtimeMs: Long, val positionMs: Long)
}
