// A stand-in for an internal class of Google Play services' API client (its obfuscated name in the
// app's build), because Play services are not part of this build: there is never a connection.
package com.google.android.gms.common.api.internal

/** An API client; [d] is its connection, null while none was made. */
open class zabe {
    @JvmField var d: Connection? = null

    /** A connection to Play services; [g] tells whether it is connected. */
    open class Connection {
        open fun g(): Boolean = false
    }
}
