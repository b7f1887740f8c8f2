package app.trace

import android.os.Trace

/** Opens a named section of the system trace; the caller ends it with Trace.endSection(). */
object TraceHelper {
    @JvmStatic
    fun begin(name: String) {
        Trace.beginSection(name)
    }
}
