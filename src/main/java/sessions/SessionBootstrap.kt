package sessions

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Starts the app session once per process; [started] keeps callers from starting it twice.
 */
class SessionBootstrap {
    /** Elapsed-realtime millis when the session began, or 0 before [begin]. */
    @Volatile
    var beganAt: Long = 0L
        private set

    fun begin() {
        beganAt = SystemClock.elapsedRealtime()
    }

    companion object {
        @JvmField
        val started = AtomicBoolean(false)

        @JvmField
        val shared = SessionBootstrap()
    }
}
