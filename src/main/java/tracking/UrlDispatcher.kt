package tracking

import android.os.Handler
import android.os.Looper

/** Runs the answers of resolved addresses on the main thread. */
object UrlDispatcher {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(task: Runnable) {
        handler.post(task)
    }
}
