package app.view.util

import android.view.View
import android.view.ViewGroup

// Returns the child at the index, failing with the index and child count when there is none
operator fun ViewGroup.get(index: Int): View {
    // getChildAt returns null out of range. For example, index 5 with 3 children throws "Index: 5,
    // Size: 3".
    return getChildAt(index) ?: throw IndexOutOfBoundsException("Index: $index, Size: $childCount")
}
