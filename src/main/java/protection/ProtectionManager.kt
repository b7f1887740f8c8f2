package protection

/**
 * Turns on the SDK's protection of its own data once the feature is enabled.
 */
object ProtectionManager {
    @JvmStatic
    var enabled: Boolean = false

    @JvmStatic
    var active: Boolean = false
        private set

    @JvmStatic
    fun enable() {
        if (enabled) active = true
    }
}
