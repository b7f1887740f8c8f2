// A stand-in for the app-measurement classes (their obfuscated names in the app's build) that the
// trigger-registration retry of the app's shared handler uses, because Google Analytics for
// Firebase is not part of this build: its log lines go to the Android log, and a retry re-queues.
package com.google.android.gms.measurement.internal

import android.util.Log

/** The measurement service's flags; [F0] turns on retrying failed trigger registrations. */
class zzbf {
    companion object {
        @JvmField val F0: Any = "measurement.rb.attribution.retry_disposition"
    }
}

/** The measurement logger; each field is one log level. */
open class zzfw {
    /** One log level: every call writes its message and arguments to the Android log. */
    class Line(private val priority: Int) {
        fun a(vararg args: Any?) = write(args)
        fun b(vararg args: Any?) = write(args)
        fun c(vararg args: Any?) = write(args)
        fun d(vararg args: Any?) = write(args)
        private fun write(args: Array<out Any?>) {
            Log.println(priority, "FA", args.joinToString(" "))
        }
    }

    @JvmField val g = Line(Log.ERROR)
    @JvmField val h = Line(Log.VERBOSE)
    @JvmField val j = Line(Log.WARN)
    @JvmField val l = Line(Log.INFO)
    @JvmField val m = Line(Log.INFO)
    @JvmField val o = Line(Log.DEBUG)

    companion object {
        /** Marks a value for the log; kept as it is. */
        @JvmStatic fun t(value: String?): Any? = value
    }
}
