package inject

import sources.InstanceSource

/**
 * Asks its source once, on the first get, and hands out that same instance from then on.
 */
class LazyInstance(private val source: InstanceSource) : InstanceSource {
    @Volatile
    private var created = false
    private var instance: Any? = null

    override fun get(): Any? {
        if (!created) {
            synchronized(this) {
                if (!created) {
                    instance = source.get()
                    created = true
                }
            }
        }
        return instance
    }
}
