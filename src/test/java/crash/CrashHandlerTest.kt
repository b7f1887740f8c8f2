/*
 * Checks how CrashHandler routes uncaught throwables. An UnsatisfiedLinkError reaches its
 * CrashListener objects and is not forwarded. Any other throwable reaches the default handler as
 * the same instance, with no listener call. Each test installs a recording default handler before
 * building CrashHandler, and restore puts the earlier handler back.
 */
package crash

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CrashHandlerTest {
    /**
     * Captured when the test instance is built, so restore can reinstall it after each test.
     */
    private val previous = Thread.getDefaultUncaughtExceptionHandler()
    private val forwarded = ArrayList<Throwable>()

    @After
    fun restore() = Thread.setDefaultUncaughtExceptionHandler(previous)

    private fun handler(): Pair<CrashHandler, IntArray> {
        // The recorder is set before CrashHandler is constructed, and forwarded collects whatever
        // reaches the default handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> forwarded.add(e) }
        // The one-element array lets the listener object raise a count that the test reads back.
        val crashes = IntArray(1)
        val handler = CrashHandler()
        handler.listeners.add(object : CrashListener {
            override fun onCrash() {
                crashes[0]++
            }
        })
        return handler to crashes
    }

    @Test
    fun nativeLibraryErrorsGoToTheListenersOnly() {
        val (handler, crashes) = handler()
        handler.uncaughtException(Thread.currentThread(), UnsatisfiedLinkError("libzjpdf"))
        assertEquals(1, crashes[0])
        assertEquals(0, forwarded.size)
    }

    @Test
    fun otherCrashesGoToTheDefaultHandlerUnchanged() {
        val (handler, crashes) = handler()
        val crash = IllegalStateException("boom")
        handler.uncaughtException(Thread.currentThread(), crash)
        assertEquals(0, crashes[0])
        assertSame(crash, forwarded.single())
    }
}
