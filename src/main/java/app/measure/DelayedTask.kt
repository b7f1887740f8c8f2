package app.measure

import android.os.Handler
import android.os.Looper

/** Runs [owner] (a Runnable) once after the delay given to [schedule]; [host] is the owner's service. */
class DelayedTask(private val owner: Runnable, val host: Any?, val kind: Int) {
    private val handler = Handler(Looper.getMainLooper())
    private val task = Runnable { owner.run() }

    /** Schedules the run [delayMs] from now, replacing one still waiting. */
    fun schedule(delayMs: Long) {
        handler.removeCallbacks(task)
        handler.postDelayed(task, delayMs)
    }
}
