package scheduling

import android.os.Handler
import android.os.Looper

/**
 * Tasks that run on every tick, every [intervalMs] milliseconds, while any are queued.
 */
class DelayedTaskQueue(@JvmField val intervalMs: Long) {
    /** The queued tasks, in the order they were added. */
    @JvmField
    val tasks: MutableMap<Runnable, Boolean> = LinkedHashMap()

    @JvmField
    var tickRunnable: Runnable = Runnable {}

    companion object {
        @JvmField
        val handler = Handler(Looper.getMainLooper())
    }
}
