/*
 * Orders media file models by create timestamp, comparing a's value against b's through
 * MonotonicClock.compareValues.
 */
package files.scan

import app.pack.MonotonicClock
import files.media.MediaFileModel

internal class CreateTimestampComparator : Comparator<MediaFileModel> {
    override fun compare(a: MediaFileModel, b: MediaFileModel): Int {
        return MonotonicClock.compareValues(a.createTimestamp, b.createTimestamp)
    }
}
