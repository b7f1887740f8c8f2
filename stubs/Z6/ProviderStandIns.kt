// A stand-in for obfuscated library internals under the package name Z6 in the app's build (an
// injection provider, its caching wrapper, and a task owner of Play services), because these names
// exist in no served library: plain providers and a plain set of pending tasks.
package Z6

import com.google.android.gms.tasks.TaskCompletionSource

/** Hands out one value on each [a]. */
interface k_2 {
    fun a(): Any?
}

/** Asks [provider] once and hands the same value out from then on. */
class j_2(private val provider: k_2) : k_2 {
    private var made = false
    private var value: Any? = null

    @Synchronized
    override fun a(): Any? {
        if (!made) {
            value = provider.a()
            made = true
        }
        return value
    }
}

/** Owns pending tasks [e]; they are changed only while holding [f]. */
open class F_2 {
    @JvmField val f = Any()
    @JvmField val e: MutableSet<TaskCompletionSource<*>> = HashSet()
}
