/*
 * Compares values by a rule picked by kind. Kind 0 treats everything as equal, and kind 1 orders
 * Files by name, descending. Kind 2 orders SortEntry objects by sortKey inside a crash guard. Any
 * other kind orders RectF by top, ascending.
 */
package app.sort

import android.graphics.RectF
import app.report.ReportOrdering
import fensatix.CrashReportGuard
import java.io.File
import java.util.Comparator

class KindComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        when (kind) {
            0 -> {
                return 0
            }
            // Swapping the operands gives descending order, so "b.pdf" sorts before "a.pdf".
            1 -> return (o2 as File).name.compareTo((o1 as File).name)
            2 -> {
                val entry = o1 as SortEntry
                val entry2 = o2 as SortEntry
                // While the guard reports ReportOrdering as crashing, or after a caught throwable,
                // the entries compare as equal.
                if (!CrashReportGuard.isCrashing(ReportOrdering::class.java)) {
                    try {
                        // Entries without a key come first, the rest by descending key
                        val key = entry.sortKey
                        if (key == null) {
                            return if (entry2.sortKey == null) 0 else -1
                        }
                        val key2 = entry2.sortKey
                        // With keys 3 and 5, key2 > key returns 1, so the entry with 5 sorts
                        // first.
                        return if (key2 == null) 1 else if (key2 > key) 1 else if (key2 != key) -1 else 0
                    } catch (e: Throwable) {
                        CrashReportGuard.handleThrowable(e, ReportOrdering::class.java)
                    }
                }
                return 0
            }
            else -> {
                val next = o1 as RectF
                val next2 = o2 as RectF
                return next.top.compareTo(next2.top)
            }
        }
    }
}
