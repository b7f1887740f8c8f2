/*
 * Picks its comparison by the dispatcher type given at construction: 0 compares media models by
 * create timestamp, any other value compares files by last-modified time, and both branches put
 * b's value first, reversing the plain order.
 */
package files.scan

import app.pack.MonotonicClock
import files.media.MediaFileModel
import java.io.File

internal class FileDateComparator(private val dispatcherType: Int) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        return when (dispatcherType) {
            0 -> {
                val tsB = (b as MediaFileModel).createTimestamp
                val tsA = (a as MediaFileModel).createTimestamp
                MonotonicClock.compareValues(tsB, tsA)
            }
            else -> {
                val tsA = (a as File).lastModified()
                val tsB = (b as File).lastModified()
                // Newest file first
                val diff = tsB - tsA
                // Maps the Long difference to -1, 0 or 1 rather than casting it to Int; e.g. tsA
                // 2000, tsB 5000 gives 1, so a sorts after b.
                when {
                    diff == 0L -> 0
                    diff < 0L -> -1
                    else -> 1
                }
            }
        }
    }
}
