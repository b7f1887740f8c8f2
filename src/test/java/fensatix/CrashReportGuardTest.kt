/*
 * Exercises the global CrashReportGuard object. With enabled false, a reported exception leaves
 * the class untracked. With enabled true, handleThrowable marks the class as crashing while other
 * classes stay untracked. reset clears the flag and the reported set, because both are shared
 * across tests.
 */
package fensatix

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The crash guard remembers a failing step only while it is enabled, so later runs skip it. */
class CrashReportGuardTest {
    /**
     * An empty class, used only as the key the guard records.
     */
    private class Step

    @After
    fun reset() {
        CrashReportGuard.enabled = false
        CrashReportGuard.reportedObjects.clear()
    }

    @Test
    fun disabledGuardKeepsRunningTheStep() {
        CrashReportGuard.enabled = false
        CrashReportGuard.reportException(IllegalStateException("boom"), Step::class.java)
        assertFalse(CrashReportGuard.isTracked(Step::class.java))
    }

    @Test
    fun enabledGuardShieldsTheFailedStep() {
        CrashReportGuard.enabled = true
        CrashReportGuard.handleThrowable(IllegalStateException("boom"), Step::class.java)
        assertTrue(CrashReportGuard.isCrashing(Step::class.java))
        assertFalse(CrashReportGuard.isTracked(String::class.java))
    }
}
