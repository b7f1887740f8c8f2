package tracking

import android.content.Context
import android.view.View

/**
 * A view that redraws itself when a message asks for it; [Shared.current] is the one on screen.
 */
class ViewBridge(context: Context) : View(context) {
    val refreshTask = Runnable { invalidate() }

    object Shared {
        @JvmStatic
        var current: ViewBridge? = null
    }
}
