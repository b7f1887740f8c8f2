/*
 * Steps through a ViewGroup's direct children by index, rereading childCount on each hasNext.
 * remove deletes the child last returned and steps index back so the following child is not
 * skipped.
 */
package app.view.util

import android.view.View
import android.view.ViewGroup

/**
 * Iterates over the direct children of a ViewGroup.
 */
@Suppress("UNUSED")
class ViewChildIterator(val group: ViewGroup) : Iterator<View> {
    var index = 0
    override fun hasNext(): Boolean {
        return index < group.childCount
    }

    override fun next(): View {
        return group.getChildAt(index++) ?: throw IndexOutOfBoundsException()
    }

    fun remove() {
        group.removeViewAt(--index)
    }
}
