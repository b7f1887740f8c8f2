// A stand-in for Firebase Cloud Messaging's entry class, because Firebase Messaging is not part of
// this build: it is never set up, so no instance exists and no message arrives.
package com.google.firebase.messaging

import android.content.Context
import java.io.IOException

/** The messaging client of [c]; its members answer as a client that Play services never reached. */
class FirebaseMessaging private constructor(@JvmField val c: Context) {
    /** The auto-init setting; [b] tells whether it is on: never here. */
    class AutoInit {
        fun b(): Boolean = false
    }

    /** The RPC link to Play services; [c] is its client. */
    class Rpc(context: Context) {
        @JvmField val c = RpcClient(context)
    }

    /** Sends requests to Play services; [b] is the context, [c] tells the services' version. */
    class RpcClient(@JvmField val b: Context) {
        @JvmField val c = Metadata()
    }

    /** What is known of Play services on the device; [a] is their version: none here. */
    class Metadata {
        fun a(): Int = 0
    }

    @JvmField val d = Rpc(c)
    @JvmField val f = AutoInit()

    /** Whether notifications are handed to Play services (proxy retention): never here. */
    fun g(): Boolean = false

    /** Starts the token sync: there is nothing to sync with. */
    fun e() {}

    /** The registration token; fails, as there is no service to give one. */
    fun a(): String = throw IOException("SERVICE_NOT_AVAILABLE")
}
