package app.ui

import android.content.Context
import android.view.View
import app.ui2.KeyboardShowRunnable

/**
 * A step posted to a view's queue, chosen by [kind]: 9 focuses the search field [target] that was
 * just shown and brings up the keyboard for it ([host] is its screen). No other kind is posted.
 */
class PostRunnable(private val kind: Int, private val target: Any, private val host: Any?) : Runnable {
    override fun run() {
        when (kind) {
            9 -> KeyboardShowRunnable(target as View, host as Context?, 0).run()
            else -> throw IllegalArgumentException("PostRunnable: no step for kind $kind")
        }
    }
}
