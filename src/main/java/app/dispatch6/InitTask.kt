/*
 * Runs one of three startup steps, picked by tag. Tag 0 makes a single static call, tag 1 starts
 * the session bootstrap at most once per started flag, and any other tag passes the system
 * activity service to ProcessMonitor. The last two skip their work while CrashReportGuard reports
 * their class as crashing.
 */
package app.dispatch6

import android.app.ActivityManager

import com.inmobi.media.L3_2

import fensatix.CrashReportGuard

import memory.ProcessMonitor

import sessions.SessionBootstrap

public class InitTask(@JvmField val tag: Int) : Runnable {

    public override fun run() {
        if (tag == 0) {
            L3_2.N()

            return
        }
        if (tag == 1) {
            if (CrashReportGuard.isCrashing(SessionBootstrap::class.java)) {
                return
            }
            try {
                if (!SessionBootstrap.started.get()) {
                    // The flag is set before begin() is called, so a begin() that throws is not
                    // retried on later runs; its Throwable goes to the guard.
                    SessionBootstrap.started.set(true)
                    SessionBootstrap.shared.begin()
                }
            } catch (th: Throwable) {
                CrashReportGuard.handle(th, SessionBootstrap::class.java)
            }

            return
        }
        if (CrashReportGuard.isCrashing(ProcessMonitor::class.java)) {
            return
        }
        try {
            val systemService: Any? = com.facebook.e_2.a().getSystemService("activity")
            ProcessMonitor.check(systemService as ActivityManager)
        } catch (th: Exception) {
        } catch (t: Throwable) {
            // Only Throwables that are not Exceptions reach the guard here; Exceptions are caught
            // by the earlier clause and dropped.
            CrashReportGuard.handle(t, ProcessMonitor::class.java)
        }
    }
}
