package testing

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Gives the test JVM the default uncaught-exception handler that an Android process always has, so
 * that the app's crash handler (crash.CrashHandler) hands a background thread's error on to it
 * instead of ending the whole test run: the error is printed and the thread ends.
 */
class DeviceCrashHandler : RunListener() {
    override fun testRunStarted(description: Description?) {
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            System.err.println("Uncaught in ${thread.name}: $error")
            error.printStackTrace()
        }
    }
}
