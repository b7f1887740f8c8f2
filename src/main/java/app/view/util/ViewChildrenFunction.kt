package app.view.util

import android.view.View
import android.view.ViewGroup

// Maps a view to an iterator over its children, or null when it is not a ViewGroup
class ViewChildrenFunction : Function1<Any?, Iterator<View>?> {
    override fun invoke(element: Any?): Iterator<View>? {
        // A null element or a plain View gives null. A non-View element throws on the cast.
        return ((element as View?) as? ViewGroup)?.let {
            ViewChildIterator(it)
        }
    }

    companion object {
        /**
         * One shared instance serves every caller, since the function keeps no state.
         */
        val instance = ViewChildrenFunction()
    }
}
