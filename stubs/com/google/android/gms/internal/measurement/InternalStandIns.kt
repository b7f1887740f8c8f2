// A stand-in for internal classes of Google Analytics for Firebase (their obfuscated names in the
// app's build), because that SDK is not part of this build: nothing is measured here.
package com.google.android.gms.internal.measurement

/** Receives an answer of the measurement service; [zza] takes it (null when there is none). */
open class zzdg {
    open fun zza(answer: Any?) {}
}

/** A log level of the SDK, in the SDK's order. */
enum class zzs { DEBUG, ERROR, INFO, VERBOSE, WARN }

/** Takes the SDK's log lines. */
interface zzv {
    fun zza(level: zzs, message: String?, args: List<*>, primaryFlag: Boolean, secondaryFlag: Boolean)
}
