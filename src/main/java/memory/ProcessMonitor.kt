package memory

import android.app.ActivityManager
import android.os.Process
import android.util.Log

/**
 * Looks at the states the system reports for processes in error and keeps the message of the
 * last "not responding" state of this process.
 */
object ProcessMonitor {
    @Volatile
    @JvmStatic
    var lastNotResponding: String? = null
        private set

    @JvmStatic
    fun check(activityManager: ActivityManager) {
        val states = activityManager.processesInErrorState ?: return
        for (state in states) {
            if (state.pid == Process.myPid() &&
                state.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
            ) {
                lastNotResponding = state.shortMsg
                Log.w("ProcessMonitor", "not responding: ${state.shortMsg}")
            }
        }
    }
}
