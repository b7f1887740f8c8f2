package registry

/**
 * The registry of the monitoring services; [ensureReady] sets it up once.
 */
class ServiceRegistry private constructor() {
    @Volatile
    var ready: Boolean = false
        private set

    fun ensureReady() {
        ready = true
    }

    companion object {
        private val instance = ServiceRegistry()

        @JvmStatic
        fun getInstance(): ServiceRegistry = instance
    }
}
