package abgroup

/**
 * One A/B test group as the debug page shows it: the value the remote settings gave and the value
 * stored on this device, which wins when set.
 */
class AbGroup private constructor(val id: Int) {
    var remoteValue: String = ""
        private set
    var localValue: String? = null
        private set

    fun setRemoteValue(value: String) {
        remoteValue = value
    }

    fun setLocalValue(value: String?) {
        localValue = value
    }

    /** The value in force: the local one when set, else the remote one. */
    val value: String
        get() = localValue?.takeIf { it.isNotEmpty() } ?: remoteValue

    companion object {
        @JvmStatic
        fun create(id: Int): AbGroup = AbGroup(id)
    }
}
