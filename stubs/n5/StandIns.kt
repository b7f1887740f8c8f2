// A stand-in for the crash guard of the Facebook SDK (obfuscated name), because the SDK is not
// part of this build: an object whose code once threw is skipped from then on.
package n5

import java.util.Collections
import java.util.WeakHashMap

object a_2 {
    private val crashed: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    /** Whether [o] has thrown before. */
    @JvmStatic
    fun b(o: Any): Boolean = o in crashed

    /** Records that [o] threw [t]. */
    @JvmStatic
    fun a(t: Throwable, o: Any) {
        crashed.add(o)
    }
}
