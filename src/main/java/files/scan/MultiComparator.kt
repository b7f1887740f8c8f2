/*
 * Serves three orders picked by dispatcher type. Type 0 compares media models by modified
 * timestamp with b's value first. Type 1 compares int arrays by their first element. Any other
 * value orders priority tasks by priority and then by creation time.
 */
package files.scan

import app.pack.MonotonicClock
import files.media.MediaFileModel
import pdf.textedit.PriorityTask

internal class MultiComparator(private val dispatcherType: Int) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        return when (dispatcherType) {
            0 -> {
                val pathA = (b as MediaFileModel).modifiedTimestamp
                val pathB = (a as MediaFileModel).modifiedTimestamp
                MonotonicClock.compareValues(pathA, pathB)
            }
            1 -> {
                val idsA = (a as IntArray)[0]
                val idsB = (b as IntArray)[0]
                // Subtraction gives ascending order; e.g. first elements 3 and 7 give -4, so the
                // array starting with 3 sorts first.
                idsA - idsB
            }
            else -> {
                val taskA = a as PriorityTask
                val taskB = b as PriorityTask
                // Higher priority first; equal priorities keep creation order
                if (taskA.getPriority() == taskB.getPriority()) {
                    taskA.getCreatedNanos().compareTo(taskB.getCreatedNanos())
                } else {
                    taskB.getPriority().compareTo(taskA.getPriority())
                }
            }
        }
    }
}
