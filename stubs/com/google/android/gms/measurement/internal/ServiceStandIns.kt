// A stand-in for more internal classes of Google Analytics for Firebase (app measurement; their
// obfuscated names in the app's build), because that SDK is not part of this build: no measurement
// service runs, so these are only the types and steps the app names.
package com.google.android.gms.measurement.internal

import java.io.IOException

/** The measurement settings holder; the app only passes it on. */
open class zzab

/** The measurement worker thread; [p] checks that it is on it, which here never fails. */
open class zzhc {
    open fun p() {}
}

/** The measurement utilities; the app only passes them on. */
open class zznp

/** The measurement upload client; an upload answer ([w]) is dropped, as nothing is uploaded. */
open class zznc {
    open fun w(success: Boolean, status: Int, error: IOException?, body: ByteArray?) {}

    /** Work queued until the client is ready ([Y] would run it); nothing runs it here. */
    @JvmField var p: MutableList<Runnable> = ArrayList()
    private val worker = zzhc()
    open fun zzl(): zzhc = worker
    open fun W() {}
    open fun K(data: zzo) {}
    open fun Y() {}
}
