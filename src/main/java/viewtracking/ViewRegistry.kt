package viewtracking

import android.view.View
import java.util.WeakHashMap

/**
 * The views whose clicks are followed, each with the screen it is on.
 */
object ViewRegistry {
    private val screens = WeakHashMap<View, String>()

    @JvmStatic
    fun attachListener(view: View, root: View, screenName: String) {
        synchronized(screens) { screens[view] = screenName }
    }

    @JvmStatic
    fun screenOf(view: View): String? = synchronized(screens) { screens[view] }
}
