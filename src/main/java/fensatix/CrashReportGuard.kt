package fensatix

import com.facebook.o_2

import crashreport.CrashReport
import crashreport.ExceptionReporter

import java.util.Collections
import java.util.WeakHashMap

object CrashReportGuard {
    val reportedObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())
    var enabled: Boolean = false

    fun reportException(throwable: Throwable, bundle: Any) {
        if (enabled) {
            reportedObjects.add(bundle)
            if (o_2.c()) {
                ExceptionReporter.report(throwable)
                CrashReport.Builder
                    .build(throwable, CrashReport.Type.FensaTix)
                    .save()
            }
        }
    }

    fun isTracked(bundle: Any): Boolean {
        return reportedObjects.contains(bundle)
    }

    // The same two checks under the names other callers use.
    fun isCrashing(bundle: Any): Boolean = isTracked(bundle)

    fun isDisabled(bundle: Any): Boolean = isTracked(bundle)

    fun isObjectCrashShielded(bundle: Any): Boolean = isTracked(bundle)

    fun isObjectCrashing(bundle: Any): Boolean = isTracked(bundle)

    fun report(throwable: Throwable, bundle: Any) = reportException(throwable, bundle)

    fun handle(throwable: Throwable, bundle: Any) = reportException(throwable, bundle)

    fun handleThrowable(throwable: Throwable, bundle: Any) = reportException(throwable, bundle)
}
