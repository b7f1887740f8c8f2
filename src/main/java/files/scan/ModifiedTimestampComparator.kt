package files.scan

import app.pack.MonotonicClock
import files.media.MediaFileModel

/**
 * Orders media file models by modified timestamp, comparing a's value against b's through
 * MonotonicClock.compareValues.
 */
internal class ModifiedTimestampComparator : Comparator<MediaFileModel> {
    override fun compare(a: MediaFileModel, b: MediaFileModel): Int {
        return MonotonicClock.compareValues(a.modifiedTimestamp, b.modifiedTimestamp)
    }
}
