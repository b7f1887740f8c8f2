// A stand-in for more internal classes of Google Analytics for Firebase (app measurement; their
// obfuscated names in the app's build), because that SDK is not part of this build: no measurement
// service runs, so these are only the types and steps the app names.
package com.google.android.gms.measurement.internal

import java.io.IOException

/** The measurement settings holder; the app only passes it on. */
open class zzab {
    companion object {
        /** Whether work is handed to the worker thread again; it is not, as no flag is set. */
        @JvmStatic fun a(): Boolean = false
    }
}

/** The measurement worker thread; [p] checks that it is on it, which here never fails. */
open class zzhc {
    open fun p() {}

    /** Queues [task] on the worker; no worker runs here, so it is dropped. */
    open fun y(task: Runnable) {}
}

/** The measurement utilities; the app only passes them on. */
open class zznp {
    /** Hands the session id [sessionId] to [receiver]; nothing is delivered, as no service runs. */
    open fun K(receiver: com.google.android.gms.internal.measurement.zzdg, sessionId: Long) {}

    /** The measurement service's version; 0, as there is none. */
    open fun u0(): Int = 0

    /** Answers [receiver] with the app instance id [appId] (null when there is none). */
    open fun S(appId: String?, receiver: com.google.android.gms.internal.measurement.zzdg) {
        receiver.zza(appId)
    }
}

/** The measurement upload client; an upload answer ([w]) is dropped, as nothing is uploaded. */
open class zznc {
    open fun w(success: Boolean, status: Int, error: IOException?, body: ByteArray?) {}

    /** Work queued until the client is ready ([Y] would run it); nothing runs it here. */
    @JvmField var p: MutableList<Runnable> = ArrayList()
    private val worker = zzhc()
    open fun zzl(): zzhc = worker

    /** The stored metadata of the app [appId]; none is stored here. */
    open fun I(appId: String?): zzo? = null
    open fun m(property: zzae, metadata: zzo) {}
    open fun E(property: zzae, metadata: zzo) {}
    open fun X() {}
    open fun Q(metadata: zzo) {}
    open fun O(metadata: zzo) {}
    open fun W() {}
    open fun K(data: zzo) {}
    open fun Y() {}

    /** Drops the user property [name] of [metadata]; nothing is stored here. */
    open fun u(name: String?, metadata: zzo) {}

    /** Stores the user property [property] of [metadata]; nothing is stored here. */
    open fun p(property: zzno, metadata: zzo) {}
}
