/*
 * Adapts this package's function-shaped comparators to java.util.Comparator and ranks share
 * targets by a priority list.
 */
package app.ai.file

import app.share.ShareAppInfo
import java.util.Comparator

/**
 * Types 0 and 1 pass the call to sortOrder as an AscendingFolderComparator. Any other type orders
 * ShareAppInfo by its position in a priority list.
 */
class SwitchComparator(private val sortOrder: Any?, private val type: Int) :
    Comparator<Any> {
    override fun compare(a: Any?, b: Any?): Int =
        when(type) {
            0,1 -> {
                val ld = sortOrder as AscendingFolderComparator
                (ld(a, b) as Number).toInt()
            }
            else -> {
                val ta = a as ShareAppInfo
                val tb = b as ShareAppInfo
                val priority = sortOrder as ArrayList<ShareAppInfo>
                var indexA = Int.MAX_VALUE
                var indexB = Int.MAX_VALUE
                // Each app takes the lowest matching index, where an entry with an empty activity
                // name covers every activity of its package; apps not on the list keep
                // Int.MAX_VALUE.
                for (j in priority.indices) {
                    if (priority[j].packageName == ta.packageName &&
                        (priority[j].activityName.isEmpty() || priority[j].activityName == ta.activityName)) {
                        if (j < indexA) indexA = j
                    }
                    if (priority[j].packageName == tb.packageName &&
                        (priority[j].activityName.isEmpty() || priority[j].activityName == tb.activityName)) {
                        if (j < indexB) indexB = j
                    }
                }
                // A listed app at index 2 against an unlisted one gives 2 - Int.MAX_VALUE, a
                // negative value, so listed apps come first; two unlisted apps compare equal.
                indexA - indexB
            }
        }
}
