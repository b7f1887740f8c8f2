package config

/**
 * A stand-in for the app's wrapper around Firebase Remote Config, because no config server can be
 * reached here: nothing is ever fetched, so every lookup answers the caller's own default.
 */
class ConfigProvider private constructor() {

    /** Set while a fetch runs; a failed fetch clears it. No fetch starts here. */
    @Volatile
    var inProgress: Boolean = false

    /** Whether a fetch has completed: never, here. */
    fun isReady(): Boolean = false

    fun getValue(key: String, defaultValue: String): String = defaultValue

    fun getString(key: String, defaultValue: String?): String? = defaultValue

    companion object {
        @Volatile
        private var instance: ConfigProvider? = null

        @JvmStatic
        fun getInstance(): ConfigProvider =
            instance ?: synchronized(this) { instance ?: ConfigProvider().also { instance = it } }
    }
}
