package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The main looper of a test, run with the app's background work until what the test waits for holds. */
object MainLooper {
    /**
     * Runs the main looper (moving its clock by [step] a turn, or only what is due when [step] is
     * null) until [done] holds; false when [seconds] pass first.
     */
    fun runUntil(seconds: Int, step: Duration? = null, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            if (System.currentTimeMillis() >= end) return false
            if (step == null) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(20)
        }
        return true
    }
}
