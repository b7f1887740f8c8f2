package analytics

import android.os.SystemClock
import timing.TimeSource

/**
 * Gathers a media player's events for analytics; the player builder makes one per player through
 * the media dispatcher, handing it the player's clock. Events are stamped with that clock, or the
 * system's when there is none.
 */
class PlaybackCollector(private val clock: TimeSource?) : PlaybackListener {

    /** Places an event at [positionMs] of the playback, at the clock's current time. */
    fun eventInfo(positionMs: Long): PlaybackListener.EventInfo =
        PlaybackListener.EventInfo(clock?.now() ?: SystemClock.elapsedRealtime(), positionMs)
}
