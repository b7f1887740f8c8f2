// A stand-in for internal classes of Firebase Cloud Messaging (their obfuscated names in the app's
// build), because Firebase Messaging is not part of this build: no topic operation is ever queued
// and no service is bound, so these only keep the state the app's callbacks touch.
package x9

import com.google.android.gms.tasks.TaskCompletionSource

/**
 * The topics subscriber: its queue of topic operations ([h]) and whether a sync is scheduled or
 * running ([g]); [h] with a delay marks a sync as scheduled.
 */
class E_2 {
    /** The stored topic operations; [a] gives the next one: none, as nothing is queued here. */
    class Store {
        fun a(): String? = null
    }

    @JvmField val h = Store()

    @JvmField var g = false

    @Synchronized
    fun h(delaySeconds: Long) {
        g = true
    }
}

/** The connection to the messaging service. */
class J_2 {
    /** One request sent over the connection; [b] completes when it is handled. */
    class a_2 {
        @JvmField val b = Completion()
    }

    /** Completes a request's task with [d]'s value. */
    class Completion {
        val source = TaskCompletionSource<Any?>()

        fun d(value: Any?) {
            source.trySetResult(value)
        }
    }
}
