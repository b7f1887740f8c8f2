/*
 * Sorts objects of several unrelated types with one Comparator class, choosing the cast and the
 * order from `kind`. Each kind expects both arguments to be one type and throws ClassCastException
 * otherwise. The orders are encodings by sort key, track candidates by rank and score, media
 * items, long pairs, feed items by last feed time, and files by date or name prefix; any other
 * kind sorts rectangles by their top edge.
 */
package app.misc

import com.google.common.collect.ComparisonChain
import tracks.TrackChooser

import encoding.Encodings

import cache.CacheFiles
import feed.FeedItem

import android.graphics.RectF

import java.io.File
import java.util.Comparator

class SortComparator(val kind: Int): Comparator<Any?> {
    override fun compare(left: Any?, right: Any?): Int {
        when (kind) {
            3 -> {
                // The arguments are swapped, so encodings sort by sortKey in descending order.
                val leftDevice = right as Encodings.Encoding
                val rightDevice = left as Encodings.Encoding
                return leftDevice.sortKey().compareTo(rightDevice.sortKey())
            }
            2 -> {
                val leftDevice = left as TrackChooser.Candidate
                val rightDevice = right as TrackChooser.Candidate
                // Both flags set uses PRIMARY_RANKING for the later comparisons; otherwise its
                // reverse is used.
                val smallG =
                    if (leftDevice.primaryFlag && leftDevice.secondaryFlag) TrackChooser.PRIMARY_RANKING
                    else TrackChooser.PRIMARY_RANKING.reversed()
                val start = ComparisonChain.start()
                val rank = leftDevice.rank
                // Ties on rank, ordered as config.reverseRank picks, go to score and then to rank
                // again, both with the ordering chosen above.
                return start.compare(
                    rank,
                    rightDevice.rank,
                    if (leftDevice.config.reverseRank) TrackChooser.PRIMARY_RANKING.reversed() else TrackChooser.FALLBACK_RANKING
                )
                    .compare(leftDevice.score, rightDevice.score, smallG)
                    .compare(rank, rightDevice.rank, smallG)
                    .result()
            }
            1 -> {
                val leftItem = left as androidx.media3.ui.b.b_2
                val rightItem = right as androidx.media3.ui.b.b_2
                // Larger b comes first; ties fall to c and then d, both in ascending order.
                var c: Int = Integer.compare(rightItem.b, leftItem.b)
                if (c == 0) {
                    c = (leftItem.c.compareTo(rightItem.c))
                    if (c == 0) {
                        c = (leftItem.d.compareTo(rightItem.d))
                    }
                }
                return c
            }
            0 -> {
                // Orders arrays ascending by element 1; each array must have at least two
                // elements.
                return java.lang.Long.compare((left as LongArray)[1], (right as LongArray)[1])
            }
            6 -> {
                val leftU = left as FeedItem
                val rightU = right as FeedItem
                // Null times sort first, and non-null times newest first: the right item's time is
                // compared to the left's, and a null right time returns 1.
                return leftU.lastFeedTime?.let {
                    rightU.lastFeedTime?.compareTo(it) ?: 1
                } ?: if (rightU.lastFeedTime == null) 0 else -1
            }
            5 -> {
                // Newest file first; a file with no readable date reports 0, so it sorts last.
                return java.lang.Long.compare((right as File).lastModified(), (left as File).lastModified())
            }
            4 -> {
                val name = (left as File).name
                val prefixLength = CacheFiles.keyLength
                // Compares only the first keyLength characters of each name; a shorter name makes
                // substring throw.
                return name.substring(0, prefixLength).compareTo((right as File).name.substring(0, prefixLength))
            }
            else -> {
                // Default kind: rectangles sort by top, smallest value first.
                return java.lang.Float.compare((left as RectF).top, (right as RectF).top)
            }
        }
    }
}
