// A stand-in for the provider types of an obfuscated dependency-injection library that the app's
// build bundled (a provider and its once-only wrapper), because no served jar has them under these
// names: a provider hands out its object; the wrapper asks its provider once and keeps the answer.
package Z6

/** Hands out one object of the component graph. */
interface k_2 {
    fun a(): Any?
}

/** Asks [provider] once, on the first [a], and hands out that same object from then on. */
class j_2(private val provider: k_2) : k_2 {
    @Volatile
    private var created = false
    private var instance: Any? = null

    override fun a(): Any? {
        if (!created) {
            synchronized(this) {
                if (!created) {
                    instance = provider.a()
                    created = true
                }
            }
        }
        return instance
    }
}
