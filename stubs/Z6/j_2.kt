// A stand-in for an obfuscated lazy provider of a dependency-injection library the app's build
// bundled, because that library is not part of this build.
package Z6

/** Asks [provider] once, on the first [a], and keeps the value for every later call. */
class j_2(private val provider: k_2) : k_2 {
    @Volatile private var value: Any? = null
    @Volatile private var made = false

    override fun a(): Any? {
        if (!made) {
            synchronized(this) {
                if (!made) {
                    value = provider.a()
                    made = true
                }
            }
        }
        return value
    }
}
