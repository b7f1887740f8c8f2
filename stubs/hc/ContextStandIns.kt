// A stand-in for kotlinx.coroutines' dispatched continuation and thread-context helpers under the
// obfuscated names the app's build gave them (package hc), because the served library keeps them
// internal: no thread-context elements are kept, so nothing is swapped or restored.
package hc

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** A continuation ([e]) with the thread-context count or element ([g]) it resumes under. */
class i_2<T>(@JvmField val e: Continuation<T>, @JvmField val g: Any?)

object z_2 {
    /** Says that no thread context was swapped in. */
    @JvmField
    val a_5: Any = Any()

    /** Swaps in [context]'s thread-context values; there are none, so nothing changes. */
    @JvmStatic
    fun b(context: CoroutineContext, countOrElement: Any?): Any = a_5

    /** Puts back [oldValue]; nothing was swapped, so nothing changes. */
    @JvmStatic
    fun a(context: CoroutineContext, oldValue: Any?) {}
}
