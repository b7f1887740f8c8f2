package trackselection

import android.os.Bundle
import media.Restorable

/**
 * Chooses the tracks a player plays; a [TrackOverride] fixes the tracks of one group.
 */
object TrackSelector {
    /** The tracks [tracks] of group [group], of track type [type]. */
    class TrackOverride(val group: Int, val type: Int, val tracks: IntArray) : Restorable {
        fun toBundle(): Bundle = Bundle().apply {
            putInt(KEY_GROUP, group)
            putIntArray(KEY_TRACKS, tracks)
            putInt(KEY_TYPE, type)
        }

        companion object {
            const val KEY_GROUP = "0"
            const val KEY_TRACKS = "1"
            const val KEY_TYPE = "2"
        }
    }
}
