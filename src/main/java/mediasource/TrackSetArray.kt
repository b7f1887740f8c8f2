package mediasource

import mediacommon.BundleStorable
import mediacommon.TrackSet

/** The track groups that a media source exposes, in order. */
class TrackSetArray(vararg sets: TrackSet) : BundleStorable {
    val sets: List<TrackSet> = sets.toList()

    val length: Int get() = sets.size

    companion object {
        const val KEY_TRACK_SETS = "0"
    }
}
