// A stand-in for the component registrar of Firebase Sessions (com.google.firebase:firebase-sessions),
// because the sessions service is not reachable from this machine: the component it makes keeps
// the id of the current app session locally and sends nothing.
package com.google.firebase.sessions

import components.DependencySource
import java.util.UUID

/** Makes the sessions component that the app's component list asks for. */
object FirebaseSessionsRegistrar {
    /** The sessions component: one random id per app session. */
    class Sessions {
        val sessionId: String = UUID.randomUUID().toString()
    }

    @JvmStatic
    fun d(container: DependencySource?): Any = Sessions()

    @JvmStatic
    fun b(container: S8.v_2?): Any = Sessions()
}
