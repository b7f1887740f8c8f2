package app.view.util

import android.view.View
import android.view.ViewGroup

// Yields this view followed by all of its descendants, depth-first
fun View.allViews(): Sequence<View> = sequence {
    // The root comes first, ahead of all its descendants.
    yield(this@allViews)
    // A plain View yields only itself.
    if (this@allViews is ViewGroup) {
        yieldAll(
            ViewTreeIterator<View>(ViewChildIterator(this@allViews), ViewChildrenFunction.instance)
        )
    }
}
