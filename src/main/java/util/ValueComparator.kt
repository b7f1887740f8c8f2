package util

import android.graphics.RectF

/**
 * Orders page rectangles; [mode] 3 is reading order: top to bottom, then left to right.
 */
class ValueComparator(private val mode: Int) : Comparator<RectF> {
    override fun compare(a: RectF, b: RectF): Int = when (mode) {
        3 -> if (a.top != b.top) a.top.compareTo(b.top) else a.left.compareTo(b.left)
        else -> a.left.compareTo(b.left)
    }
}
