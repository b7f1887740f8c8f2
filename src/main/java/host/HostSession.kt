package host

import android.content.Context
import android.view.View

/**
 * The view of a host session that redraws when a message asks for it; [Holder.current] is the
 * one on screen.
 */
class HostSession(context: Context) : View(context) {
    val refreshTask = Runnable { invalidate() }

    object Holder {
        @JvmStatic
        var current: HostSession? = null
    }
}
