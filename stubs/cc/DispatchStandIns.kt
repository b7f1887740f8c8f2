// A stand-in for kotlinx.coroutines' dispatched task and its undispatched-completion lookup under
// the obfuscated names the app's build gave them (package cc), because the served library keeps
// them internal: a task holds its state and tells a failure from a result.
package cc

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** A task that resumes a continuation with its [state]. */
abstract class j_2<T> {
    @JvmField
    var state: Any? = null

    /** The failure [state] holds, or null for a result. */
    abstract fun g(state: Any?): Throwable?

    /** The result [state] holds. */
    @Suppress("UNCHECKED_CAST")
    open fun h(state: Any?): T = state as T

    /** Reads a task's state. */
    class StateReader {
        fun get(task: j_2<*>): Any? = task.state
    }

    companion object {
        @JvmField
        val g = StateReader()
    }
}

object x_2 {
    /** The coroutine that restores a swapped thread context when it completes. */
    interface Completion {
        /** True when the context was put back by this completion. */
        fun h0(): Boolean
    }

    /** No undispatched coroutine is tracked here, so there is none for [continuation]. */
    @JvmStatic
    fun b(continuation: Continuation<*>, context: CoroutineContext, oldValue: Any?): Completion? = null
}
